package android.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** Drawing helpers of rich text: pictures by name, key boxes, rounded backgrounds, formula specs. */
class RenderUtils {

    /** Drops the cached fonts and formulas, so they are built again with the current settings. */
    fun init() {
        FormatSpec.fontCache?.clear()
        FormatSpec.formulaCache?.clear()
    }

    /** The drawable of the given name as a bitmap (null when the app has no such drawable). */
    fun loadBitmap(name: String): Bitmap? {
        val activity = AppHost.currentActivity ?: return null
        val id = AppHost.getDrawableId(activity, name)
        if (id == 0) {
            return null
        }
        return BitmapFactory.decodeResource(activity.resources, id)
    }

    /** Parses a formula written in the tree notation of the rich text. */
    fun parseTree(spec: String): Node = FormulaParser().parseNodeLogged(spec)

    /** Draws a key box: a rounded frame in [color], filled unless [outlined]. */
    fun drawBox(canvas: Canvas, frame: RectF, radius: Float, inset: Float, color: Int, outlined: Boolean) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.strokeWidth = inset
        paint.style = if (outlined) Paint.Style.STROKE else Paint.Style.FILL
        canvas.drawRoundRect(frame, radius, radius, paint)
    }

    /**
     * Draws a rounded background in [color] with a frame of width [inset]; with [framed] the frame
     * takes [frameColor].
     */
    fun drawRoundedBackground(canvas: Canvas, rect: RectF, radius: Float, inset: Float, color: Int, framed: Boolean, frameColor: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (framed) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = inset
            paint.color = frameColor
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
