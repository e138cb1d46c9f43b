package android.core

/** Font family a text style switches to. */
enum class FontFamilyKind {
    SYSTEM,
    SANS,
    SERIF,
    CONDENSED,
    MATH
}
