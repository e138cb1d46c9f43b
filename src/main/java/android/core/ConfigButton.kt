/*
 * Transparent button laid over a CalcDisplayLayout. It sizes and places itself from the layout's
 * computed bounds, padded by textScale, and draws a rounded background with a label chosen by
 * isLeftAligned. Clicks go to CalcDisplayLayout.handleClick. relayout runs measurement again so
 * onMeasure can recompute the margins and size after the layout's bounds or scale change.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton

class ConfigButton(
    context: Context,
    private val config: CalcDisplayLayout
) : AppCompatButton(context) {
    init {
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener { CalcDisplayLayout.handleClick() }
    }

    fun relayout() {
        // onMeasure does not read its spec arguments, so passing the current width and height here
        // only triggers a fresh computation from config.
        measure(width, height)
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        val resMgr = UiHelper.instance
        val theme = resMgr.getTheme(ColorKeys.M)
        val settings = AppSettings.settings

        // Text size comes from the clamped scale, while the insets and offsets below use the raw
        // textScale.
        val textSize = config.getClampedScale()
        val configMode = settings.getBaseMode()

        val paint = theme!!.createTextPaint("", "", configMode, textSize)

        val label = Messages.getMessage(
            (if (config.isLeftAligned) Rule.decryptString("") else StringPair.decode("")))

        val rawTextSize = config.textScale
        // The baseline sits two textScale units above the bottom edge and is raised further by the
        // paint's descent, keeping descenders above the rectangle's bottom edge.
        val textY = height.toFloat() - 2 * rawTextSize - paint.descent()

        val backgroundRadius = theme.getIntValue("") * rawTextSize
        val gray: Int = theme.getIntegerValue("")!!

        // The rectangle is inset by one textScale on every side, the same padding onMeasure adds
        // around the bounds, so the background covers the bounds area itself.
        val rectF = RectF(
            rawTextSize, rawTextSize,
                width.toFloat() - rawTextSize, height.toFloat() - rawTextSize
        )
        FormatSpec.utils.drawRoundedBackground(
            canvas, rectF, backgroundRadius / 2, rawTextSize, paint.color, true, gray)

        canvas.drawText(label, 4 * rawTextSize, textY, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bounds = config.computeBounds()
        val textSize = config.textScale

        val params = layoutParams

        // Pins the button to the top-right corner of the display bounds.
        if (params is FrameLayout.LayoutParams) {
            // With bounds.top 20 and textScale 3 the top margin is 17, so the padded button starts
            // one padding unit above the bounds.
            val top = (bounds.top - textSize).toInt()
            params.topMargin = top

            val right = config.width - (bounds.right + textSize).toInt()
            params.rightMargin = right

            setLayoutParams(params)
        }

        // Example: bounds of 100 by 40 with textScale 3 give a width of 106 and a height of 46,
        // which is one textScale of padding on each side.
        val width = (bounds.width() + 2 * textSize).toInt()
        val height = (bounds.height() + 2 * textSize).toInt()

        setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
