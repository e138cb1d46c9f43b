package android.core

/** The corner of a crop frame that the user drags. */
enum class DragHandle {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}
