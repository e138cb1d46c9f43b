package android.core

/** Key of a position mark stored on a node (selection start/end, caret, grid cell). */
enum class ArgKey {
    START,
    END,
    LEFT,
    RIGHT,
    CARET,
    ROW,
    COLUMN
}
