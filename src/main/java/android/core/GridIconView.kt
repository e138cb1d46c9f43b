/*
 * GridIconView is a chart toolbar icon that draws a grid of three vertical and three horizontal
 * lines centred in its padded area. Its fill state follows AppSettings.isGridEnabled, and a tap is
 * forwarded to the listener's onGridClicked. setListener must be called before any tap, because
 * onTap dereferences the listener with !!.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.min

class GridIconView constructor(context: Context?) : DotsView(context, RenderContext.STANDARD) {
    private var listener: ChartListener? = null
    fun setListener(l: ChartListener?) {
        listener = l
    }

    override fun hasFill(): Boolean {
        return AppSettings.isGridEnabled()
    }

    override fun onTap() {
        listener!!.onGridClicked()
    }

    override fun handleOption(setting: Int, value: Any?): Boolean {
        return false
    }

    override fun drawContent(canvas: Canvas) {
        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom
        // Each line's half-length is 30% of the smaller content side. For example, 100 by 60
        // content gives gap 18, so lines are 36 long and the outer lines sit 13.5 from the centre.
        val gap = min(availableWidth, availableHeight) * 0.3f
        val centerX = availableWidth / 2.0f + paddingLeft
        val centerY = availableHeight / 2.0f + paddingTop
        val paint = strokePaint!!
        paint.style = Paint.Style.STROKE
        val spread = 0.75f * gap
        var x = centerX - spread
        canvas.drawLine(x, centerY - gap, x, centerY + gap, paint)
        canvas.drawLine(centerX, centerY - gap, centerX, centerY + gap, paint)
        x = centerX + spread
        canvas.drawLine(x, centerY - gap, x, centerY + gap, paint)
        var y = centerY - spread
        canvas.drawLine(centerX - gap, y, centerX + gap, y, paint)
        canvas.drawLine(centerX - gap, centerY, centerX + gap, centerY, paint)
        y = centerY + spread
        canvas.drawLine(centerX - gap, y, centerX + gap, y, paint)
    }
}
