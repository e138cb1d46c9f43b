/*
 * Paints a full-size overlay for an InteractiveGridView: a rectangle in the PRIMARY theme color
 * with two localized text lines centered on the view's vertical midpoint. The fade follows
 * view.state, read on every draw, which scales both the fill alpha and the text alpha. The
 * drawable's own setAlpha and color filter are ignored.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class LabelDrawable(view: InteractiveGridView) : Drawable() {

    val view = view
    var paint = Paint()

    init {
        val app = AppHost.instance
        val theme = app.getTheme(ColorKeys.PRIMARY)
        val headerColor = theme!!.getIntegerValue("")!!
        paint.setColor(headerColor)
        paint.setStyle(Paint.Style.FILL)
    }

    fun drawCenteredText(canvas: Canvas, text: String?, y: Float) {
        val textPaint = view.textPaint!!

        val textWidth = textPaint.measureText(text)
        // Centers horizontally: a 200 px wide view with 80 px of text gives x = 60.
        val x = (view.getWidth() - textWidth) / 2

        canvas.drawText(text!!, x, y, view.textPaint!!)
    }

    override fun draw(canvas: Canvas) {
        val app = AppHost.instance
        val theme = app.getTheme(ColorKeys.PRIMARY)
        val state = view.state
        val headerColor = theme!!.getIntegerValue("")!!

        // state acts as a 0..255 alpha; with a fully opaque theme color, state 128 gives 128 * 255
        // / 255 = 128. The theme color is read again here, so the fill follows the current theme.
        paint.setAlpha(state * Color.alpha(headerColor) / 0xFF)
        val textPaint = view.textPaint!!
        // This changes the alpha on the view's own text paint object, so the change stays on that
        // paint after draw returns.
        textPaint.setAlpha(view.state)
        canvas.drawRect(0.0f, 0.0f, view.getWidth().toFloat(), view.getHeight().toFloat(), paint)

        val m = Messages
        val label1 = m.getMessage(ExprPair.decodeXor(""))
        // The first line sits above the midpoint with its descent touching it, and the second sits
        // below with its ascent at it, so the pair straddles the center.
        val y1 = view.getHeight() / 2.0f - view.textPaint!!.descent()
        drawCenteredText(canvas, label1, y1)
        
        val label2 = m.getMessage(DecimalRange2.decodeString(""))
        val y2 = view.getHeight() / 2.0f + -view.textPaint!!.ascent()
        drawCenteredText(canvas, label2, y2)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        // Reports OPAQUE even though the fill alpha varies with state.
        return PixelFormat.OPAQUE
    }
}
