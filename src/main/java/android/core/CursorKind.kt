package android.core

/** Kind of cursor drawn in a grid item: the start or the end of a selection. */
enum class CursorKind {
    SELECTION_START,
    SELECTION_END
}
