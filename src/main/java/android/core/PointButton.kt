/*
 * A round graph button: a tap asks the set listener to toggle its flag and redraws, fill follows
 * the strict setting, and it draws a dot inside a ring, centred in the padded area.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

/** Graph button that shows the computed points exactly; filled while on. */
class PointButton(context: Context) : CircleButtonView2(context, RenderContext.DEFAULT) {
    private var listener: ChartListener? = null

    fun setListener(listener: ChartListener?) {
        this.listener = listener
    }

    override fun hasFill(): Boolean = AppSettings.instance.getStrict()

    override fun onTap() {
        // With no listener set, the tap only redraws.
        listener?.toggleFlag()
        invalidate()
    }

    override fun drawContent(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // For a 100 by 80 content area r is 24, so the dot's radius is 8.4 and the ring's 19.2.
        val r = minOf(w, h) * 0.3f
        val cx = w / 2f + paddingLeft
        val cy = h / 2f + paddingTop
        val paint = getStrokePaint()!!
        paint.style = Paint.Style.FILL
        canvas.drawCircle(cx, cy, r * 0.35f, paint)
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(cx, cy, r * 0.8f, paint)
    }

}
