package android.core

/** How a list row, swipe item or text-icon view places and sizes its content. */
enum class ElementAlign {
    DEFAULT,
    Default,
    START,
    CENTER,
    INLINE,
    BLOCK,
    LINE,
    CONTENT,
    CONTENT_AND_LINE,
    CONTENT_TOP,
    CONTENT_MIN_HEIGHT,
    FIXED_HEIGHT,
    EXTENDED
}
