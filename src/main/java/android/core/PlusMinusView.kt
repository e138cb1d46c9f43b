/*
 * Draws a circular button, filled whenever the settings report split mode, that forwards every tap
 * to its ChartListener. The icon is a horizontal bar above the centre with a short vertical stroke
 * rising to it, plus bold italic text centred below. All sizes scale with the smaller side of the
 * padded content box.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

import kotlin.math.min

class PlusMinusView(context: Context) : CircleButtonView2(context, ColorKeys.DEFAULT) {

    @JvmField
    var listener: ChartListener? = null

    override fun hasFill(): Boolean =
        AppSettings.settings.isSplit()

    override fun onTap() {
        // setListener must have been called before any tap, or the !! throws.
        listener!!.onTap()
    }

    fun setListener(listener: ChartListener) {
        this.listener = listener
    }

    public override fun drawContent(canvas: Canvas) {
        val paint = strokePaint!!
        paint.style = Paint.Style.STROKE
        val contentWidth = width - paddingLeft - paddingRight
        val boxHeight = height - paddingTop - paddingBottom
        // Example: a 100 by 80 content box gives 24, so the bar spans 48 pixels at 18 above the
        // centre.
        val strokeRadius = min(contentWidth, boxHeight) * 0.3f
        val centerX = contentWidth / 2f + paddingLeft
        val centerY = boxHeight / 2f + paddingTop

        // draw icon strokes
        canvas.drawLine(centerX - strokeRadius, centerY - 0.75f * strokeRadius, centerX + strokeRadius, centerY - 0.75f * strokeRadius, paint)
        canvas.drawLine(centerX, centerY - strokeRadius, centerX, centerY - 0.5f * strokeRadius, paint)
        // The text settings and the later FILL style stay on the shared strokePaint; the next draw
        // sets STROKE again at its start.
        paint.typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC)
        paint.textSize = UiHelper.instance.dpToPx(16f)
        val textSize = paint.measureText("")
        paint.style = Paint.Style.FILL
        // The text's measured width centres it horizontally, and its baseline sits strokeRadius
        // below the centre.
        canvas.drawText("", centerX - textSize / 2, centerY + strokeRadius, paint)
    }

    companion object {

    }
}
