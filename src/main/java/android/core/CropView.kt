/*
 * Shows a bitmap that the user can pan and pinch-zoom behind a crop selection whose corners can be
 * dragged, and reports that selection in bitmap pixels. Four rectangles carry the state:
 * bitmapBounds (bitmap pixels), displayRect (where the bitmap is drawn in the view), selectionRect
 * (the selection in view coordinates) and imageRect (the same selection in bitmap pixels). The two
 * map functions convert between the last two through displayRect. onLayout creates the rectangles
 * once a bitmap is set, onTouchEvent routes gestures to resizeSelection or moveOrScale, and onDraw
 * paints the bitmap and hands the selection to the shared overlay helper.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class CropView(context: Context) : View(context)
{
    /**
     * Stays null until setBitmap is called; while it is null, onLayout does nothing and onDraw
     * draws nothing.
     */
    private var bitmap: Bitmap? = null
    /**
     * Selection in bitmap pixel coordinates; panning can leave it partly outside bitmapBounds,
     * which is why getClippedImageRect intersects it.
     */
    private var imageRect: RectF? = null
    private var selectionRect: RectF? = null

    /**
     * Destination of the bitmap in view coordinates; panning moves it and pinching resizes it,
     * scaling both sides by the same factor so the bitmap's aspect ratio is kept.
     */
    private var displayRect: RectF? = null
    private var bitmapBounds: Rect? = null

    /**
     * Pointer ids of the panning finger and of an optional second, pinching finger; both are null
     * while no pan is in progress, including during a corner drag.
     */
    private var primaryPointerId: Int? = null
    private var secondaryPointerId: Int? = null
    /**
     * Gesture anchors: the primary finger's position and the second finger's position when the
     * current pan or pinch began, plus a copy of displayRect taken at that moment, so each move is
     * computed from these snapshots rather than accumulated step by step.
     */
    private var touchStart: PointF? = null
    private var pinchStart: PointF? = null
    private var startRect: RectF? = null

    /**
     * Corner being dragged; while it is non-null, ACTION_MOVE resizes the selection instead of
     * moving the image.
     */
    private var dragHandle: DragHandle? = null
    private var touchOffset: PointF? = null  // tracks initial touch's delta from handle

    /**
     * Dereferenced with !! by updateConfirmButtonEnabled, so it has to be set before the first
     * layout.
     */
    private var confirmButton: Button? = null

    fun setConfirmButton(confirmButton: Button?)
    {
        this.confirmButton = confirmButton
    }

    companion object
    {
        // Held in the companion, so one overlay helper and one pair of paints are shared by every
        // CropView instance.
        private val cropHelper = CropOverlay()

        private val dimColor = Color.argb(128, 0, 0, 0)

        val strokePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        val maskPaint = Paint().apply { color = dimColor }
    }

    private val bitmapPaint = Paint()

    fun setBitmap(bitmap: Bitmap?)
    {
        this.bitmap = bitmap
    }

    fun getSelectionRect(): RectF? = selectionRect

    fun getDisplayRect(): RectF? = displayRect

    fun getBitmapBounds(): Rect? = bitmapBounds

    /** Compute selectionRect from imageRect by converting to view space using displayRect */
    fun mapImageRectToSelection()
    {
        // Before the first layout there is no displayRect, so the call does nothing; onLayout maps
        // again once the bitmap has been placed.
        if (displayRect == null) return
        if (selectionRect == null) {
            selectionRect = RectF()
        }

        val dispX = -displayRect!!.left
        val dispY = -displayRect!!.top
        // View pixels per bitmap pixel, taken from widths only and applied to both axes. Example:
        // a 2000 px wide bitmap drawn 1000 px wide at left 40 gives scale 0.5, and an image left
        // of 600 becomes 600 * 0.5 + 40 = 340 in the view.
        val scale = displayRect!!.width() / bitmapBounds!!.width()

        selectionRect!!.apply {
            left   = imageRect!!.left   * scale - dispX
            top    = imageRect!!.top    * scale - dispY
            right  = imageRect!!.right  * scale - dispX
            bottom = imageRect!!.bottom * scale - dispY
        }

        cropHelper.updateExclusionRects(this, selectionRect)
    }

    /** Clamp selectionRect to view bounds and enforce min dimensions */
    fun clampSelection()
    {
        val ctx: AppHost = AppHost.instance
        // Margin kept between each selection edge and the view border.
        val bounds: Float = ctx.dpToPx(5f)
        val rect: RectF = selectionRect!!
        // Inside this block width and height are the view's dimensions, because RectF exposes
        // width() and height() only as functions; each edge is clamped into [bounds, width -
        // bounds].
        with(rect)
        {
            left = min(max(left, bounds), width - bounds)
            top = min(max(top, bounds), height - bounds)
            right = min(max(right, bounds), width - bounds)
            bottom = min(max(bottom, bounds), height - bounds)
        }

        // A selection narrower than the minimum is widened to it by moving one edge; the height
        // check below works the same way.
        val minimumWidth: Float = ctx.dpToPx(40f)
        if (rect.width() < minimumWidth)
        {
            if (rect.left == 0f)
                rect.right = minimumWidth
            else
                rect.left = rect.right - minimumWidth
        }

        val minimumHeight: Float = ctx.dpToPx(20f)
        if (rect.height() < minimumHeight)
        {
            if (rect.top == 0f)
                rect.bottom = minimumHeight
            else
                rect.top = rect.bottom - minimumHeight
        }

        // Keeps imageRect in step with the clamped selection.
        mapSelectionToImageRect()
    }

    fun distanceBetween(start: PointF, end: PointF): Float
    {
        var dx = start.x - end.x
        var dy = start.y - end.y
        return hypot(dx, dy)
    }

    /**
     * Return the rectangle (in bitmap coordinates) required to render the current selection.
     */
    fun getClippedImageRect(): RectF
    {
        // Refreshes imageRect from the current selection first, because panning and zooming move
        // displayRect without updating imageRect.
        mapSelectionToImageRect()
        val clipped = RectF(imageRect!!)
        if (bitmapBounds != null) {
            // RectF.intersect leaves the rectangle unchanged when there is no overlap, so a
            // selection lying entirely off the bitmap is returned unclipped.
            clipped.intersect(RectF(bitmapBounds!!))
        }
        return clipped
    }

    /** Compute imageRect from selectionRect by converting from view space into bitmap coordinates */
    fun mapSelectionToImageRect()
    {
        if (displayRect == null) return
        if (imageRect == null) {
            imageRect = RectF()
        }

        val offsetX = displayRect!!.left
        val offsetY = displayRect!!.top
        // Inverse of the scale in mapImageRectToSelection: with a 2000 px bitmap drawn 1000 px
        // wide at left 40, a selection left of 340 maps back to (340 - 40) * 2 = 600.
        val scale = bitmapBounds!!.width() / displayRect!!.width()

        imageRect!!.apply {
            left   = (selectionRect!!.left   - offsetX) * scale
            top    = (selectionRect!!.top    - offsetY) * scale
            right  = (selectionRect!!.right  - offsetX) * scale
            bottom = (selectionRect!!.bottom - offsetY) * scale
        }
    }

    fun resizeSelection(x: Float, y: Float)
    {
        // Subtracting the offset recorded at ACTION_DOWN keeps the corner at the same distance
        // from the finger, so it does not jump to the touch point.
        val newX = x - (touchOffset?.x ?: 0f)
        val newY = y - (touchOffset?.y ?: 0f)

        val ctx: AppHost = AppHost.instance
        val minWidth = ctx.dpToPx(40f)
        val minHeight = ctx.dpToPx(20f)

        when (dragHandle)
        {
            DragHandle.TOP_LEFT ->
            {
                selectionRect!!.apply {
                    // Each corner moves its two edges but stops minWidth or minHeight short of the
                    // opposite edges; with right at 300 and minWidth 40, left can go no further
                    // than 260.
                    left = min(newX, right - minWidth)
                    top  = min(newY, bottom - minHeight)
                }
            }
            DragHandle.TOP_RIGHT ->
            {
                selectionRect!!.apply {
                    right = max(newX, left + minWidth)
                    top = min(newY, bottom - minHeight)
                }
            }
            DragHandle.BOTTOM_RIGHT ->
            {
                selectionRect!!.apply {
                    right = max(newX, left + minWidth)
                    bottom = max(newY, top + minHeight)
                }
            }
            DragHandle.BOTTOM_LEFT ->
            {
                selectionRect!!.apply {
                    left = min(newX, right - minWidth)
                    bottom = max(newY, top + minHeight)
                }
            }

            else -> return
        }

        // Clamping also refreshes imageRect; after it, the helper and the confirm button are
        // updated and a redraw is requested.
        clampSelection()
        mapSelectionToImageRect()
        updateConfirmButtonEnabled()
        cropHelper.updateExclusionRects(this, selectionRect)
        invalidate()
    }

    fun moveOrScale(pos1: PointF, pos2: PointF?)
    {
        // Amount of the image that panning and zooming keep inside the view.
        val pad = AppHost.instance.dpToPx(50f)
        if (pos2 == null)
        {
            // Handle single-finger pan

            // Move the image only, maintain scale
            val deltaX = startRect!!.left + pos1.x - touchStart!!.x
            // The new position is the gesture-start position plus how far the finger has moved
            // since touchStart.
            val deltaY = startRect!!.top + pos1.y - touchStart!!.y
            val w = displayRect!!.width()
            val h = displayRect!!.height()
            // Clamped so at least pad pixels of the image stay visible: with a view 1000 wide, pad
            // 150 and an image 800 wide, left stays within [-650, 850].
            val newLeft = max(min(deltaX, width - pad), pad - w)
            val newTop = max(min(deltaY, height - pad), pad - h)
            displayRect!!.left = newLeft
            displayRect!!.top = newTop
            displayRect!!.right = newLeft + w
            displayRect!!.bottom = newTop + h
            displayRect!!.set(newLeft, newTop, newLeft + w, newTop + h)
        }
        else
        {
            // Handle two-finger zoom
            val oldDist = distanceBetween(touchStart!!, pinchStart!!)
            val newDist = distanceBetween(pos1, pos2)
            // The zoom factor is relative to the finger distance when the second finger went down,
            // not to the previous move.
            var scale = newDist / oldDist
            val startWidth = startRect!!.width()
            val defaultScale = startWidth / bitmapBounds!!.width()
            // Keeps the drawn size between 0.25 and 4 times the bitmap's pixel size: if the bitmap
            // was drawn at twice its size when the pinch started, scale is held within [0.125, 2].
            val minScale = 0.25f / defaultScale
            val maxScale = 4.0f / defaultScale
            scale = min(max(scale, minScale), maxScale)
            val newWidth = startRect!!.width() * scale
            val newHeight = startRect!!.height() * scale
            // Fraction of the start rect that lay under the primary finger when the pinch began;
            // putting that same fraction under pos1 keeps that spot under the finger while the
            // image grows or shrinks.
            val ratioX = (touchStart!!.x - startRect!!.left) / startRect!!.width()
            val ratioY = (touchStart!!.y - startRect!!.top) / startRect!!.height()
            // Uses the same pad clamping as the pan branch, applied to the new size.
            val newLeft = max(min(pos1.x - ratioX * newWidth, width - pad), pad - newWidth)
            val newTop = max(min(pos1.y - ratioY * newHeight, height - pad), pad - newHeight)
            displayRect!!.set(newLeft, newTop, newLeft + newWidth, newTop + newHeight)
        }

        // Only displayRect changes here; the selection stays where it is in the view, so imageRect
        // is stale until a map call refreshes it.
        updateConfirmButtonEnabled()
        invalidate()
    }


    fun updateConfirmButtonEnabled()
    {
        // The button is enabled only while the selection overlaps the drawn bitmap.
        confirmButton!!.isEnabled = RectF.intersects(displayRect!!, selectionRect!!)
    }

    fun getImageRect(): RectF? = imageRect
    fun setImageRect(value: RectF) {
        // The rectangle is copied, so later changes to the caller's object do not reach the view;
        // the selection is derived from it only once displayRect exists.
        imageRect = RectF(value)
        mapImageRectToSelection()
    }

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)

        // Without a bitmap the method returns before drawing the overlay.
        bitmap?.let { drawnBitmap ->
            try {
                // Draw bitmap
                canvas.drawBitmap(drawnBitmap, bitmapBounds, displayRect!!, bitmapPaint)
            } catch (ex: RuntimeException) {
                // Rethrows with the bitmap's width and height concatenated into the message,
                // keeping the original exception as the cause.
                throw RuntimeException("${drawnBitmap.width}${drawnBitmap.height}", ex)
            }
        } ?: return

        val rect = selectionRect!!
        cropHelper.drawOverlay(canvas, width, height, rect)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    {
        super.onLayout(changed, left, top, right, bottom)

        if (bitmap == null) return

        // Source rectangle covering the whole bitmap; it is created once and kept across layouts.
        if (bitmapBounds == null)
        {
            bitmapBounds = Rect(0, 0, bitmap!!.width, bitmap!!.height)
        }

        // The default selection is 250 by 50 dp, capped at the view's size, measured in bitmap
        // pixels and centered on the bitmap.
        if (imageRect == null)
        {
            val ctx: AppHost = AppHost.instance
            // Clamp the default crop size to the view size
            val defaultPxW: Float =
                ctx.dpToPx(250f)
                    .coerceAtMost(width.toFloat())
            val defaultPxH: Float =
                ctx.dpToPx(50f)
                    .coerceAtMost(height.toFloat())

            // Center the default selection in the bitmap
            val left = (bitmap!!.width - defaultPxW) / 2f
            // Example: a 2000 by 1500 bitmap with a 750 by 150 px default gives the rect (625,
            // 675, 1375, 825).
            val top = (bitmap!!.height - defaultPxH) / 2f
            val right = (bitmap!!.width + defaultPxW) / 2f
            val bottom = (bitmap!!.height + defaultPxH) / 2f

            imageRect = RectF(left, top, right, bottom)
        }

        if (displayRect == null) {
            // Initial placement: center the bitmap, keeping the selection inside the view
            val left = (width - bitmap!!.width) / 2f
            // The bitmap starts centered at one view pixel per bitmap pixel, and is shifted if
            // that would push the default selection past the view's left or right edge. Example: a
            // 1080 px view and the bitmap above give left -460, which puts the selection at 165 to
            // 915, so -460 is kept.
            val dispLeft =
                if (left + imageRect!!.left < 0)
                    -imageRect!!.left
                else if (left + imageRect!!.right > width)
                    width - imageRect!!.right
                else
                    left

            val top = (height - bitmap!!.height) / 2f
            val dispTop =
                if (top + imageRect!!.top < 0)
                    -imageRect!!.top
                else if (top + imageRect!!.bottom > height)
                    height - imageRect!!.bottom
                else
                    top

            val right = dispLeft + bitmap!!.width
            val bottom = dispTop + bitmap!!.height
            displayRect = RectF(dispLeft, dispTop, right, bottom)

            // selectionRect is derived only on first placement; later layouts keep the view-space
            // selection and only clamp it below.
            mapImageRectToSelection()
        }

        // Runs on every layout, so a resized view still contains the selection.
        clampSelection()
        cropHelper.updateExclusionRects(this, selectionRect)
        updateConfirmButtonEnabled()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        when (event.actionMasked)
        {
            MotionEvent.ACTION_DOWN ->
            {
                // A touch that cropHelper reports on a corner starts a resize; a touch anywhere
                // else starts a pan from a snapshot of displayRect.
                val cornerTouch = cropHelper.hitTestCorner(selectionRect!!, event.x, event.y)
                if (cornerTouch != null)
                {
                    // Resize using corner
                    dragHandle = cornerTouch.first
                    touchOffset = cornerTouch.second
                }
                else
                {
                    // Move or zoom image
                    primaryPointerId = event.getPointerId(0)
                    secondaryPointerId = null
                    touchStart = PointF(event.x, event.y)
                    pinchStart = null
                    startRect = RectF(displayRect!!)
                }
                // Returning true keeps the rest of this gesture's events coming to this view.
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN ->
            {
                val index = event.actionIndex
                val pointerId = event.getPointerId(index)
                // Only the first extra finger turns a pan into a pinch; further fingers, and
                // fingers added during a corner drag, are ignored.
                if (primaryPointerId != null && secondaryPointerId == null)
                {
                    secondaryPointerId = pointerId

                    // Re-anchors both fingers and displayRect at this moment, so the pinch scale
                    // starts at 1.
                    val i0 = event.findPointerIndex(primaryPointerId!!)
                    touchStart = PointF(event.getX(i0), event.getY(i0))
                    pinchStart = PointF(event.getX(index), event.getY(index))
                    startRect = RectF(displayRect!!)
                }
            }

            MotionEvent.ACTION_POINTER_UP ->
            {
                val pointerId = event.getPointerId(event.actionIndex)
                // If the panning finger lifts, the second finger takes over the pan and the
                // anchors are reset to its current position, so the image does not jump.
                if (primaryPointerId != null && pointerId == primaryPointerId)
                {
                    // Promote secondaryPointerId to primary
                    primaryPointerId = secondaryPointerId
                    secondaryPointerId = null
                    pinchStart = null

                    if (primaryPointerId != null)
                    {
                        val i1 = event.findPointerIndex(primaryPointerId!!)
                        touchStart = PointF(event.getX(i1), event.getY(i1))
                        startRect = RectF(displayRect!!)
                    }
                    else
                    {
                        // No finger is left to track, so the pan anchors are cleared.
                        touchStart = null
                        startRect = null
                    }
                }
                else if (secondaryPointerId != null && pointerId == secondaryPointerId)
                {
                    // Revert to panning with primary
                    val i1 = event.findPointerIndex(primaryPointerId!!)
                    // When the second finger lifts, panning continues with the primary finger from
                    // its current position.
                    touchStart = PointF(event.getX(i1), event.getY(i1))
                    secondaryPointerId = null
                    pinchStart = null
                    startRect = RectF(displayRect!!)
                }
            }

            MotionEvent.ACTION_MOVE ->
            {
                if (dragHandle != null)
                {
                    // Uses only the first pointer's coordinates.
                    resizeSelection(event.getX(), event.getY())
                }
                else if (primaryPointerId != null)
                {
                    if (secondaryPointerId == null)
                    {
                        moveOrScale(PointF(event.x, event.y), null)
                    }
                    else
                    {
                        // Pointer indices can change between events, so they are looked up from
                        // the stored ids on every move.
                        val i1 = event.findPointerIndex(primaryPointerId!!)
                        val i2 = event.findPointerIndex(secondaryPointerId!!)
                        moveOrScale(PointF(event.getX(i1), event.getY(i1)),
                                    PointF(event.getX(i2), event.getY(i2)))
                    }
                }
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE ->
            {
                // Clears resize, pan and pinch state together, so the next ACTION_DOWN starts from
                // scratch.
                if (dragHandle != null || primaryPointerId != null)
                {
                    dragHandle = null
                    touchOffset = null
                    primaryPointerId = null
                    secondaryPointerId = null
                    touchStart = null
                    pinchStart = null
                    startRect = null
                }
                return true
            }

            else -> return super.onTouchEvent(event)
        }
        // Reached after the pointer-down and pointer-up cases, which fall through to the default
        // handling.
        return super.onTouchEvent(event)
    }
}
