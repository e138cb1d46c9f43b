package android.core

class FormatSettings {
    var alignment: ColorKeys? = ColorKeys.MAIN
        @JvmName("alignmentValue") get
    var label: String? = null
    var visible = true
        @JvmName("visibleValue") get
    var overflow: ErrorCode? = null
        @JvmName("overflowValue") get
    var bold = false
    var scale = 1.0f
        @JvmName("scaleValue") get
        @JvmName("scaleValue") set
    var minWidth = Float.NaN
        @JvmName("minWidthValue") get
        @JvmName("minWidthValue") set
    var colorScheme = EvalFlags.NORMAL
    var shadow = false
        @JvmName("shadowValue") get
    var italic = false
    var underline = false
    var strike = false
    var hidden = false
    var rounded = false
    var locked = false

    /** Number format flags of the numbers in the formula. */
    var isRadians = false
    var isAutoRound = false
    var isShowHistory = false
    var isPrecise = false

    /** True while the formula is drawn into a picture (not on screen). */
    var isRendering = false

    /** The number display format of the formula. */
    val formatKind: EvalFlags
        get() = colorScheme

    /** The width the formula may take before its text wraps (NaN: no limit). */
    val width: Float
        get() = minWidth

    /** The render context the formula is drawn in, under the names the nodes use. */
    val parentContext: RenderContext?
        get() = alignment
    val renderSettings: RenderContext?
        get() = alignment
    val renderContext: RenderContext?
        @JvmName("renderContextValue") get() = alignment
    val level: RenderContext?
        get() = alignment

    /** The name of the theme the formula is drawn with. */
    val themeName: String
        get() = AppHost.getThemeName(alignment)

    fun getAlignment(): ColorKeys? = alignment

    fun getRenderContext(): RenderContext? = alignment

    fun getThemeSource(): RenderContext? = alignment

    fun isVisible(): Boolean = visible

    fun getOverflow(): ErrorCode? = overflow

    fun getScale(): Float = scale

    fun setScale(value: Float) {
        scale = value
    }

    fun getMinWidth(): Float = minWidth

    fun setMinWidth(value: Float) {
        minWidth = value
    }

    fun isShadow(): Boolean = shadow

    companion object {
        /** Settings with every option at its default. */
        @JvmField
        val DEFAULT = FormatSettings()

        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        // Reverses the alternating two-key XOR applied to obfuscated strings.
        @JvmStatic
        fun xorDecode(s: Any): String {
            val encoded = s as String
            val out = CharArray(encoded.length)
            var i = encoded.length - 1
            while (i >= 0) {
                out[i] = (encoded[i].code xor 69).toChar()
                if (i - 1 >= 0) {
                    out[i - 1] = (encoded[i - 1].code xor 116).toChar()
                }
                i -= 2
            }
            return String(out)
        }
    }
}
