/*
 * Draws a stroke-only button face with a horizontal double-headed arrow in its upper part and a
 * bold italic label below it, all sized from the padded content area. A tap is forwarded to the
 * attached chart listener.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

internal class ArrowView(ctx: Context) : CircleButtonView2(ctx, ColorKeys.DEFAULT) {
    var listener: ChartListener? = null

    @Override
    override fun hasFill(): Boolean {
        // Returning false leaves the button unfilled, so only the stroked arrow and the label are
        // drawn.
        return false
    }

    @Override
    override fun onTap() {
        // The listener must be assigned before the first tap, or the non-null assertion throws.
        listener!!.notifyTap()
    }

    override fun drawContent(canvas: Canvas) {
        val paint: Paint = strokePaint!!
        paint.setStyle(Paint.Style.STROKE)
        val width: Int = width
        val height: Int = height
        val paddings: Int = paddingLeft + paddingRight
        val paddingsY: Int = paddingTop + paddingBottom
        // The arrow radius is 30% of the smaller content side: for 100×80 content, r = 24, so the
        // shaft spans x−24 to x+24 at y−18 and each head stroke is 6 long.
        val r: Float = Math.min(width - paddings, height - paddingsY) * 0.3f
        val x: Float = (width - paddings) / 2f + paddingLeft
        val y: Float = (height - paddingsY) / 2f + paddingTop
        val leftArrowX = x - r
        val rightArrowX = x + r
        val arrowY = y - 0.75f * r
        val arrowSize = r * 0.25f
        canvas.drawLine(leftArrowX, arrowY, rightArrowX, arrowY, paint)
        // Levá šipka
        canvas.drawLine(leftArrowX, arrowY, leftArrowX + arrowSize, arrowY - arrowSize, paint)
        canvas.drawLine(leftArrowX, arrowY, leftArrowX + arrowSize, arrowY + arrowSize, paint)
        // Pravá šipka
        canvas.drawLine(rightArrowX, arrowY, rightArrowX - arrowSize, arrowY - arrowSize, paint)
        canvas.drawLine(rightArrowX, arrowY, rightArrowX - arrowSize, arrowY + arrowSize, paint)
        // text
        val face: Typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC)
        paint.setTypeface(face)
        paint.setTextSize(UiHelper.dpToPx(16f))
        // The label is centered horizontally on x by moving it left by half its measured width.
        val width1 = paint.measureText("")
        // The style is switched to fill only after the arrow lines, so the text glyphs are filled,
        // not outlined.
        paint.setStyle(Paint.Style.FILL)
        canvas.drawText("", x - width1 / 2, y + r, paint)
    }

    companion object
}
