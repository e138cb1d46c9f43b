/*
 * Draws a filled dot, an outer ring and a crosshair centred in the padded area, and passes taps to
 * the listener set through setListener, if any.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

class CircleButtonView(
    context: Context
) : DotsView(context, RenderContext.DEFAULT) {
    override fun hasFill(): Boolean = false

    private var listener: ChartListener? = null

    fun setListener(listener: ChartListener?) {
        this.listener = listener
    }

    override fun onTap() {
        listener?.onClick()
    }

    override fun drawContent(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // r is 30% of the shorter padded side: a 200x100 area gives r = 30, dot radius 18, ring 27
        // and crosshair arms 33.
        val r = minOf(w, h) * 0.3f

        val cx = w / 2f + paddingLeft
        val cy = h / 2f + paddingTop

        // The shared paint is left in STROKE style afterwards.
        val paint = getStrokePaint()!!

        // Заполненный круг
        paint.setStyle(Paint.Style.FILL)
        canvas.drawCircle(cx, cy, r * 0.6f, paint)

        // Внешнее кольцо
        paint.setStyle(Paint.Style.STROKE)
        canvas.drawCircle(cx, cy, r * 0.9f, paint)

        // Перекрестие
        val offset = r * 1.1f
        canvas.drawLine(cx - offset, cy, cx + offset, cy, paint)
        canvas.drawLine(cx, cy - offset, cx, cy + offset, paint)
    }

    override fun accept(eventCode: Int, data: Any?): Boolean {
        // события не обрабатываются
        return false
    }
}
