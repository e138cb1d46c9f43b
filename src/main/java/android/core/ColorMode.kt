package android.core

/** Colour scheme of the display and of formulas: light, dark or monochrome (the settings page offers them as its first, second and third choice). */
enum class ColorMode {
    LIGHT,
    DARK,
    MONO;

    companion object {
        // The settings page names the three choices by their place
        @JvmField val PRIMARY: ColorMode = LIGHT
        @JvmField val SECONDARY: ColorMode = DARK
        @JvmField val TERTIARY: ColorMode = MONO
    }
}
