/*
 * Draws a crop overlay and handles touches on its corners. drawOverlay dims the area around the
 * rectangle, outlines it with a thin stroke and adds a thick L-shaped mark at each corner.
 * hitTestCorner turns a touch into a corner handle plus the touch's offset from that corner, so
 * drag code can keep the point where the user grabbed. updateExclusionRects reserves squares of
 * the same size around the corners from system gestures, so a corner drag near a screen edge is
 * not taken as a system gesture. Both paints are CropView's shared paints, and drawOverlay changes
 * the grid paint's stroke width, so other users of that paint see the last width set here.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import androidx.core.view.ViewCompat

import kotlin.math.abs

class CropOverlay {
    val gridPaint: Paint get() = CropView.strokePaint
    val framePaint: Paint get() = CropView.maskPaint

    /**
     * The zone for each corner is a square reaching 1.5 × 20dp from the corner along each axis.
     * Corners are tested in the order top-left, top-right, bottom-right, bottom-left, and the
     * first match wins, so on a very small rectangle an overlapping touch resolves to the earlier
     * corner. Example: if dpToPx(20) gives 30, the reach is 45; with left = top = 100, a touch at
     * (110, 90) gives dl = 10 and dt = 10, so the result is TOP_LEFT with offset (10, -10).
     */
    fun hitTestCorner(rect: RectF, x: Float, y: Float): Pair<DragHandle, PointF>? {
        val hitTargetSize = AppHost.instance.dpToPx(20f) * 1.5f
        val dl = abs(x - rect.left)
        val dr = abs(x - rect.right)
        val dt = abs(y - rect.top)
        val db = abs(y - rect.bottom)

        if (dl <= hitTargetSize && dt <= hitTargetSize) {
            return DragHandle.TOP_LEFT to PointF(x - rect.left, y - rect.top)
        }
        if (dr <= hitTargetSize && dt <= hitTargetSize) {
            return DragHandle.TOP_RIGHT to PointF(x - rect.right, y - rect.top)
        }
        if (dr <= hitTargetSize && db <= hitTargetSize) {
            return DragHandle.BOTTOM_RIGHT to PointF(x - rect.right, y - rect.bottom)
        }
        if (dl <= hitTargetSize && db <= hitTargetSize) {
            return DragHandle.BOTTOM_LEFT to PointF(x - rect.left, y - rect.bottom)
        }
        return null
    }

    /**
     * dx and dy are ±1 and point from the corner into the rectangle. The start point moves outward
     * by half the thickness, so a stroke as wide as the thickness (drawOverlay sets 4dp) lies just
     * outside the edge, flush with it.
     */
    fun drawCornerMark(canvas: Canvas, x: Float, y: Float, dx: Int, dy: Int, paint: Paint) {
        val host = AppHost.instance
        val length = host.dpToPx(20f)
        val thickness = host.dpToPx(4f)
        val left = x - dx * thickness / 2f
        val top = y - dy * thickness / 2f
        canvas.drawLine(left, top, left + dx * length, top, paint)
        canvas.drawLine(left, top, left, top + dy * length, paint)
    }

    /**
     * The four dim bands do not overlap: full-width bands above and below, and side strips only
     * between top and bottom. A translucent frame paint therefore darkens every outside pixel
     * exactly once.
     */
    fun drawOverlay(canvas: Canvas, width: Int, height: Int, rect: RectF) {
        // Area outside the rectangle
        canvas.drawRect(0f, 0f, width.toFloat(), rect.top, framePaint)
        canvas.drawRect(0f, rect.top, rect.left, rect.bottom, framePaint)
        canvas.drawRect(rect.right, rect.top, width.toFloat(), rect.bottom, framePaint)
        canvas.drawRect(0f, rect.bottom, width.toFloat(), height.toFloat(), framePaint)

        // Outline
        gridPaint.strokeWidth = AppHost.instance.dpToPx(0.5f)
        // The outline uses the 0.5dp width set on the shared paint just before this call.
        canvas.drawRect(rect, gridPaint)

        // Corners
        gridPaint.strokeWidth = AppHost.instance.dpToPx(4f)
        // Each call passes signs that point inward from its corner; for example, top-right passes
        // (-1, 1), so its arms run left and down.
        drawCornerMark(canvas, rect.left, rect.top, 1, 1, gridPaint)
        drawCornerMark(canvas, rect.right, rect.top, -1, 1, gridPaint)
        drawCornerMark(canvas, rect.right, rect.bottom, -1, -1, gridPaint)
        drawCornerMark(canvas, rect.left, rect.bottom, 1, -1, gridPaint)
    }

    /**
     * A null rectangle returns at once and leaves the exclusion rectangles that were set before
     * unchanged.
     */
    fun updateExclusionRects(view: View, rect: RectF?) {
        val safeRect = rect ?: return
        val hitTargetSize = AppHost.instance.dpToPx(20f) * 1.5f

        // Each square is centred on a corner with half-side equal to the hit-test reach, rounded
        // outward to whole pixels so it never ends up smaller than the touch zone.
        val tl = Rect().also { RectF(safeRect.left - hitTargetSize, safeRect.top - hitTargetSize, safeRect.left + hitTargetSize, safeRect.top + hitTargetSize).roundOut(it) }
        val tr = Rect().also { RectF(safeRect.right - hitTargetSize, safeRect.top - hitTargetSize, safeRect.right + hitTargetSize, safeRect.top + hitTargetSize).roundOut(it) }
        val bl = Rect().also { RectF(safeRect.left - hitTargetSize, safeRect.bottom - hitTargetSize, safeRect.left + hitTargetSize, safeRect.bottom + hitTargetSize).roundOut(it) }
        val br = Rect().also { RectF(safeRect.right - hitTargetSize, safeRect.bottom - hitTargetSize, safeRect.right + hitTargetSize, safeRect.bottom + hitTargetSize).roundOut(it) }

        ViewCompat.setSystemGestureExclusionRects(view, listOf(tl, tr, bl, br))
    }
}
