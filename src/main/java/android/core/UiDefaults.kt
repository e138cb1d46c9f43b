package android.core

import android.graphics.Color
import java.math.BigDecimal

/** Shared UI measures (in dp) and colours used by the calculator's views and overlays. */
object UiDefaults {
    @JvmField
    val strokeWidth = 1.5f

    @JvmField
    val cornerRadius = 4f

    @JvmField
    val paddingRatio = 2f

    @JvmField
    val scrimColor = Color.argb(0xB0, 0, 0, 0)

    @JvmField
    val highlightColor = Color.argb(0x40, 0xFF, 0xFF, 0xFF)

    /** Below this magnitude a non-zero axis label is shown in scientific form. */
    @JvmField
    val epsilon: BigDecimal = BigDecimal("0.001")

    /** From this magnitude on an axis label is shown in scientific form. */
    @JvmField
    val largeValue: BigDecimal = BigDecimal("1000000")

    const val LIST_PADDING = 8
    const val FORM_PADDING = 16

    @JvmStatic
    fun getButtonHeight(): Float = 48f

    @JvmStatic
    fun getStrokeWidth(): Float = strokeWidth

    @JvmStatic
    fun getHeaderHeight(): Float = 24f

    @JvmStatic
    fun getIconSize(): Float = 24f

    /** Delay of the long-press ticker, in milliseconds. */
    @JvmStatic
    fun getTimeoutSeconds(): Long = 500L

    @JvmStatic
    fun getCornerRadius(): Float = cornerRadius

    @JvmStatic
    fun getHighlightColor(): Int = highlightColor

    @JvmStatic
    fun getScrimColor(): Int = scrimColor

    /** Label of the clip put on the clipboard. */
    @JvmStatic
    fun getLabelText(): String = "result"

    /** Width of a cursor slot, as a share of the width of a space. */
    @JvmStatic
    fun getDimRatio(): Float = 0.5f

    /** Minimum width of an empty slot, in cursor slots. */
    @JvmStatic
    fun getMinWidth(): Float = 1f

    @JvmStatic
    fun getBottomInset(): Int = 8

    @JvmStatic
    fun getEndInset(): Int = 12
}
