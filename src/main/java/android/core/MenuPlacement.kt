package android.core

/** Where a popup menu opens: at its anchor, or as the overflow menu. */
enum class MenuPlacement {
    STANDARD,
    OVERFLOW
}
