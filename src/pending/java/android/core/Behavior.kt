package android.core

/** How a text-icon view sizes itself. */
enum class Behavior {
    CONTENT,
    CONTENT_TOP,
    CONTENT_MIN_HEIGHT,
    FIXED_HEIGHT
}
