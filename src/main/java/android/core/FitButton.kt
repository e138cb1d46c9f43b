/*
 * A round button whose taps go to an optional chart listener and are followed by a redraw, whose
 * fill comes from a stored app setting, and whose content is drawn as strokes scaled to the padded
 * area.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

/** Graph button that fits the range to the shown data; filled while fitting is on. */
class FitButton(context: Context) : CircleButtonView2(context, RenderContext.DEFAULT) {
    private var listener: ChartListener? = null

    fun setListener(listener: ChartListener?) {
        this.listener = listener
    }

    /**
     * The fill follows the stored setting, not the state of the listener.
     */
    override fun hasFill(): Boolean = AppSettings.instance.getShowHistory()

    override fun onTap() {
        listener?.toggleState()
        invalidate()
    }

    override fun drawContent(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // For a content area of 100 by 80, s is 24 and each arm c of a mark is 10.8 pixels long.
        val s = minOf(w, h) * 0.3f
        val c = s * 0.45f
        val cx = w / 2f + paddingLeft
        val cy = h / 2f + paddingTop
        val paint = getStrokePaint()!!
        paint.style = Paint.Style.STROKE
        // four corner marks of a frame
        for (dx in intArrayOf(-1, 1)) {
            for (dy in intArrayOf(-1, 1)) {
                val x = cx + dx * s
                val y = cy + dy * s
                canvas.drawLine(x, y, x - dx * c, y, paint)
                canvas.drawLine(x, y, x, y - dy * c, paint)
            }
        }
    }

}
