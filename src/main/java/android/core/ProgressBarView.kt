package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

/**
 * [LinearLayout] that draws a horizontal bar centred in its bottom padding
 * region. The bar height is set by [setBarHeight]; the color is sourced
 * from the [ColorKeys.CURRENT] theme.
 */
class ProgressBarView(context: Context) : LinearLayout(context) {
    private val barPaint: Paint = Paint()

    private var barHeight: Float = 0f

    init {
        setWillNotDraw(false)
    }

    /** Sets the height of the bar (vertical dimension). */
    fun setBarHeight(height: Float) {
        barHeight = height
    }

    override fun onDraw(canvas: Canvas) {
        if (paddingBottom > 0) {
            val height = this.height
            val barTop = height.toFloat() - paddingBottom
            val verticalOffset = (height.toFloat() - barTop - barHeight) /
                2
            val adjustedTop = barTop + verticalOffset
            val adjustedBottom = maxOf(
                adjustedTop + barHeight,
                adjustedTop + 1
            )
            barPaint.color =
                AppHost.getTheme(ColorKeys.CURRENT)!!.getIntegerValue("")!!
            canvas.drawRect(
                0f,
                adjustedTop,
                getWidth().toFloat(),
                adjustedBottom,
                barPaint
            )
        }
    }
}
