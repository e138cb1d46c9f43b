/*
 * Draws three dots stacked vertically and centred horizontally in the padded content area of a
 * circular button view.
 */
package android.core

import android.content.Context
import android.graphics.Canvas

abstract class DotsView
    (context: Context?, calculator: ColorKeys) :
    CircleButtonView2(context, calculator), ItemAction {
    // The content height is split into quarters. With height 100 and 10 padding above and below,
    // dist is 20 and the dots sit at y 30, 50 and 70.
    public override fun drawContent(canvas: Canvas) {
        val horPadding = paddingLeft + paddingRight
        val x = paddingLeft + (width - horPadding) / 2f
        val verPadding = paddingTop + paddingBottom
        val dist = (height - verPadding) / 4f
        var y = dist + paddingTop

        // drawPoint sizes each dot by the stroke width, here twice 1.5 dp. This width is set on
        // the shared stroke paint.
        var strokeWidth = UiHelper.instance.dpToPx(1.5f)
        strokeWidth = 2 * strokeWidth
        getStrokePaint()!!.setStrokeWidth(strokeWidth)
        canvas.drawPoint(x, y, getStrokePaint()!!)
        y += dist
        canvas.drawPoint(x, y, getStrokePaint()!!)
        y += dist
        canvas.drawPoint(x, y, getStrokePaint()!!)
    }
}
