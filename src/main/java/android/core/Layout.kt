package android.core

/** How formulas are typed on the display: as a line of text or in natural (textbook) form. */
enum class Layout {
    LINEAR,
    NATURAL
}
