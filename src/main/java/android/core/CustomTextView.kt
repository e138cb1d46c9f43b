/*
 * A view that draws one line of text with a FormatSpec built from the theme for its ColorKeys
 * source, and sizes itself to that text plus padding. setTextSize and setPadding recompute the
 * theme font size and a minimum width. setText requests layout and a redraw, while setAlignment
 * and setFontStyle only store values that apply on the next measure or draw. onMeasure and onDraw
 * each build their own FormatSpec from the current text, font size and style, so both passes use
 * the same font inputs.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import kotlin.math.max

class CustomTextView(
    context: Context?,
    private val source: ColorKeys
) : View(context) {

    companion object {
    }

    private var alignment = 1
    private var fontSize = 0
    private var fontStyle = 1
    /**
     * Holds the ascent from the last measure pass; onMeasure overwrites it each time.
     */
    private var measuredHeight = 0f
    private var text: String? = null
    private var textSizeSp = 0
    /**
     * Width found by updateTextMetrics; onMeasure uses it as the lower limit for the text width.
     */
    private var textWidth = 0

    fun setTextSize(textSize: Int) {
        this.textSizeSp = textSize
        updateTextMetrics()
    }

    /**
     * Converts textSizeSp into a pixel font size through the theme helper, measures with that size
     * and the current style, and sets the minimum width to that measurement plus the horizontal
     * padding.
     */
    fun updateTextMetrics() {
        fontSize = UiHelper.instance.getThemeTextSize(this.textSizeSp)
        val paint = Paint()
        paint.textSize = fontSize.toFloat()
        paint.typeface = Typeface.create(Typeface.DEFAULT, this.fontStyle)
        textWidth = paint.measureText("").toInt()
        setMinimumWidth(textWidth + paddingLeft + paddingRight)
    }

    fun setAlignment(value: Int) {
        alignment = value
    }

    fun setText(value: String?) {
        text = value
        requestLayout()
        invalidate()
    }

    fun setFontStyle(value: Int) {
        fontStyle = value
    }

    override fun onDraw(canvas: Canvas) {
        val themeHelper = UiHelper.instance
        // The non-null assertions throw if the theme for source or its style is missing.
        val theme = themeHelper.getTheme(source)!!
        val style = theme.getStyle("")!!
        val value = text ?: ""
        val formatSpec = FormatSpec(
            this.source,
            value,
            style.text,
            style.text,
            style.text,
            fontSize.toFloat(),
            "",
            null,
            fontStyle
        )
        formatSpec.prepare()
        val measuredWidth = formatSpec.measureWidth()
        // Alignment 1 centers the text inside the padded area
        val offset = if (alignment == 1) {
            (width - paddingLeft - paddingRight - measuredWidth) / 2
        } else {
            0f
        }
        formatSpec.draw(canvas, paddingLeft + offset, paddingTop.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val themeHelper = UiHelper.instance
        val theme = themeHelper.getTheme(source)!!
        val style = theme.getStyle("")!!
        val text = text ?: ""
        val formatSpec = FormatSpec(
            this.source,
            text,
            style.text,
            style.text,
            style.text,
            fontSize.toFloat(),
            null,
            null,
            fontStyle
        )
        formatSpec.prepare()
        // The content width is the larger of textWidth and the measured text, plus the horizontal
        // padding.
        var contentWidth = max(textWidth, formatSpec.measureWidth().toInt()) + paddingLeft + paddingRight
        // AT_MOST and EXACTLY only cap the width: content 150 under a 120 limit gives 120, but
        // under EXACTLY 300 it stays 150; UNSPECIFIED keeps the content width.
        val measuredWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> contentWidth.coerceAtMost(MeasureSpec.getSize(widthMeasureSpec))
            else -> contentWidth
        }

        measuredHeight = formatSpec.getAscent()
        // Height is ascent plus descent, truncated to an int, plus the top and bottom padding.
        val textHeight = ((measuredHeight + formatSpec.getDescent()).toInt() + paddingTop) + paddingBottom
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Padding is part of the minimum width, so the metrics are recomputed each time it changes.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updateTextMetrics()
    }
}
