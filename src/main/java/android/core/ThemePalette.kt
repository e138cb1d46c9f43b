package android.core

/** The accent palettes the themes take their highlight colours from. */
object ThemePalette {
    @JvmStatic
    val highlight: ColorPalettes
        get() = ColorPalettes.current
}
