package android.core

/** A pair of accent colours a theme takes for its highlighted elements. */
class ColorPalettes(private val primary: Int, private val secondary: Int) {

    fun primaryColor(): Int = primary

    fun secondaryColor(): Int = secondary

    companion object {
        /** The palette of the shared default colours. */
        @JvmStatic
        val current: ColorPalettes = ColorPalettes(BaseStyleRenderer.primaryColor, BaseStyleRenderer.lightColor)
    }
}
