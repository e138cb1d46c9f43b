package android.core

/** How a list row or swipe item places its content. */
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
    EXTENDED
}
