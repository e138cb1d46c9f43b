/*
 * Draws a padlock button for the graph: a tap tells the chart listener to toggle the lock and
 * repaints, while whether it is filled comes from the app settings' scaled flag, not from state
 * kept here.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** Graph button that locks the scale of the axes; filled while locked. */
class LockButton(context: Context) : CircleButtonView2(context, RenderContext.DEFAULT) {
    private var listener: ChartListener? = null

    fun setListener(listener: ChartListener?) {
        this.listener = listener
    }

    override fun hasFill(): Boolean = AppSettings.instance.getScaled()

    override fun onTap() {
        // Repaints after the listener so the fill, read again from the settings, can show the new
        // state.
        listener?.onToggleLock()
        invalidate()
    }

    override fun drawContent(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // Half-size of the lock is 30% of the smaller inner side; with 100×80 inner pixels s = 24,
        // so the body is 48 wide and runs from cy − 2.4 to cy + 24.
        val s = minOf(w, h) * 0.3f
        val cx = w / 2f + paddingLeft
        val cy = h / 2f + paddingTop
        val paint = getStrokePaint()!!
        // body of the padlock
        paint.style = Paint.Style.FILL
        canvas.drawRect(cx - s, cy - s * 0.1f, cx + s, cy + s, paint)
        // shackle
        paint.style = Paint.Style.STROKE
        // Sweeping 180° from 180° draws the top half of the oval, an arch 1.3 s wide standing on
        // the body.
        canvas.drawArc(RectF(cx - s * 0.65f, cy - s * 1.1f, cx + s * 0.65f, cy + s * 0.2f), 180f, 180f, false, paint)
    }

}
