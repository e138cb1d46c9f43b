package android.core

/** Colour scheme of the display and of formulas. */
enum class ColorMode {
    LIGHT,
    DARK,
    MONO,
    PRIMARY,
    SECONDARY,
    TERTIARY
}
