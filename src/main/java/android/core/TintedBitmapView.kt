/*
 * Draws one bitmap resource, recolored with a theme color, as the content of the view. The bitmap,
 * its source rectangle and the tint paint are prepared once during construction, and each draw
 * only recomputes the destination rectangle.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Rect

abstract class TintedBitmapView(context: Context?, renderContext: RenderContext?, imageResId: Int) : CircleButtonView2(context, renderContext!!) {

    var sourceBitmap: Rect? = null

    var bitmapPaint: Paint? = null

    var renderBitmap: Bitmap? = null

    var destBitmap: Rect? = null

    init {
        loadBitmap(imageResId)
    }

    private fun loadBitmap(resId: Int) {
        renderBitmap = BitmapFactory.decodeResource(resources, resId)
        val w = renderBitmap!!.width
        val h = renderBitmap!!.height
        sourceBitmap = Rect(0, 0, w, h)
        destBitmap = Rect()
        val theme = AppHost.instance.themeFor(RenderContext.HiPER)!!
        val color = theme.getIntegerValue("")!!
        // A multiply of 0 with the color added replaces every pixel's RGB with the color's RGB and
        // leaves alpha as it is, so the image draws as a one-color silhouette.
        val tintFilter = LightingColorFilter(0, color)
        val paint = Paint()
        this.bitmapPaint = paint
        paint.colorFilter = tintFilter
    }

    /**
     * Insets the image by the padding plus 5% of the view size on each side. For example, a width
     * of 200 with paddingLeft and paddingRight of 10 gives left 20 and right 180.
     */
    override fun drawContent(canvas: Canvas) {
        val totalW = width
        val totalH = height
        val paddingStartX = paddingLeft.toFloat() + (totalW.toFloat() * 0.05f)
        val paddingStartY = paddingTop.toFloat() + (totalH.toFloat() * 0.05f)
        val paddingEndX = paddingRight.toFloat() + (totalW.toFloat() * 0.05f)
        val paddingEndY = paddingBottom.toFloat() + (totalH.toFloat() * 0.05f)
        val l = paddingStartX.toInt()
        val t = paddingStartY.toInt()
        val r = totalW - paddingEndX.toInt()
        val b = totalH - paddingEndY.toInt()

        destBitmap!!.set(l, t, r, b)
        canvas.drawBitmap(renderBitmap!!, sourceBitmap, destBitmap!!, bitmapPaint)
    }
}
