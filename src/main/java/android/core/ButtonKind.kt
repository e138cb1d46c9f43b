package android.core

/** What a touch gesture does in the graph and 3-D views. */
enum class ButtonKind {
    PAN,
    ZOOM,
    ROTATE,
    MOVE_XY,
    MOVE_SZ
}
