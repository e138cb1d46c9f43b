/*
 * Draws a filled, antialiased rectangle inside the view's padding. The color comes from the
 * current theme and is looked up on every draw. The view measures itself as the pixel sizes dpToPx
 * returns for 30 and 7, plus padding.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class ColorStripView(context: Context, val palette: RenderContext, val colorKey: String) : View(context) {

    val paint = Paint()

    init {
        this.paint.isAntiAlias = true
        this.paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        val theme = AppHost.instance.getTheme(this.palette)
        // A theme change shows at the next redraw; a null theme or a null value for colorKey
        // throws.
        this.paint.color = theme!!.getIntegerValue(this.colorKey)!!
        canvas.drawRect(
            this.paddingLeft.toFloat(),
            this.paddingTop.toFloat(),
            (this.width - this.paddingRight).toFloat(),
            (this.height - this.paddingBottom).toFloat(),
            this.paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val host = AppHost.instance
        // If dpToPx(30f) returns 60 and both side paddings are 4, the width is 68. The parent's
        // measure specs, applied by super, are then overridden.
        val w = host.dpToPx(30f) + this.paddingLeft + this.paddingRight
        val h = host.dpToPx(7f) + this.paddingTop + this.paddingBottom
        this.setMeasuredDimension(w.toInt(), h.toInt())
    }
}
