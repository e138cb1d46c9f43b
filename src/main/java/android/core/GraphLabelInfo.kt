package android.core

data class GraphLabelInfo(
    var negative: Boolean = false,
    var significand: String = "",
    var exponent: String? = null,
    var denominator: String? = null,
    var negativeWidth: Float = 0f,
    var significandWidth: Float = 0f,
    var exponentPrefixWidth: Float = 0f,
    var exponentWidth: Float = 0f,
    var denominatorWidth: Float = 0f,
    var height: Float = 0f,
    var baselineShift: Float = 0f
) {
    // Width of the significand together with the exponent part
    val significandSpan: Float
        get() = significandWidth + exponentPrefixWidth + exponentWidth

    // Total width including negative sign
    val totalWidth: Float
        get() = negativeWidth + maxWidth

    // Larger of the significand span and the denominator width (without negative sign)
    val maxWidth: Float
        get() = maxOf(significandSpan, denominatorWidth)

    val width: Float
        get() = maxWidth
}
