/*
 * Draws the camera screen's overlay: a crop frame the user can resize by its corners, a shutter
 * button, a flash toggle, a gallery button and an optional text label. The frame is built in
 * onLayout from the stored label width and height and placed at 30% along the long axis. Corner
 * drags mirror the moved corner through the frame center, then clampFrame enforces minimum size
 * and edge margins. The new size is written back to the preferences when the drag ends. Taps are
 * routed by comparing the touch point with the three button centers, and each hit acts on the
 * current CameraActivity.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import app.syredex.view.camera.CameraActivity
import kotlin.math.abs
import kotlin.math.min

class CameraOverlayView(context: Context) : View(context) {

    companion object {
        /**
         * Shared by the icon paint and the frame paint, and set as the label's text color.
         */
        const val WHITE = Color.WHITE
    }

    private val shutterPaint = Paint().apply {
        color = Color.RED
    }

    private val iconPaint = Paint().apply {
        color = WHITE
        style = Paint.Style.FILL
    }

    private val framePaint = Paint().apply {
        color = WHITE
        style = Paint.Style.STROKE
        strokeWidth = AppHost.instance.dpToPx(3f)
    }

    private val dimPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private var textLabel: TextLayoutRenderer? = null

    /**
     * The label is only created when AppState reports ready or error; otherwise textLabel stays
     * null and onDraw skips drawLabel.
     */
    init {
        if (AppState.isReady() || AppState.isError()) {
            val textSize = AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceMedium)
            textLabel = TextLayoutRenderer(
                RenderContext.DEFAULT,
                StringFormatter.getMessage(wf.HiPER("")),
                textSize.toFloat(),
                null,
                null
            )
            textLabel!!.setTextColor(WHITE)
        }
    }

    /**
     * Assigned only by initFrame, which onLayout calls; onTouchEvent and onDraw read it and assume
     * a layout pass has already run.
     */
    private lateinit var frame: RectF
    /**
     * Non-null only while a corner drag is in progress; set on ACTION_DOWN and cleared on up,
     * cancel or outside.
     */
    private var handle: DragHandle? = null
    /**
     * Distance from the grabbed corner to the finger, so the corner keeps that offset instead of
     * jumping under the finger.
     */
    private var touchOffset: PointF? = null

    // null = unknown, false = unavailable, true = available
    private var cameraAvailable: Boolean? = null
    /**
     * Set by the first capture hit and cleared only through clearTapFlag, so later shutter taps
     * are ignored until then.
     */
    private var tapConsumed = false

    // ---- Geometry helpers ----

    val buttonCenter: PointF
        get() {
            val d = AppHost.instance
            // The center sits a 50 dp radius plus a 40 dp margin in from the bottom edge in
            // portrait, or from the right edge in landscape.
            val btnR = d.dpToPx(50f)
            val margin = d.dpToPx(40f)
            return if (d.isPortrait()) {
                PointF(width / 2f, height - btnR - margin)
            } else {
                PointF(width - btnR - margin, height / 2f)
            }
        }

    fun initFrame() {
        val prefs = AppSettings.calcModePrefs
        val w: Float
        val h: Float
        // A NaN height means no size is stored yet, so defaults are written before the size is
        // read back below.
        if (prefs.getLabelHeightFloat().isNaN()) {
            resetFrameSize()
        }
        val cx: Float
        val cy: Float
        if (AppHost.instance.isPortrait()) {
            cx = width / 2f
            cy = height * 0.3f
        } else {
            cx = width * 0.3f
            cy = height / 2f
        }
        w = prefs.getLabelWidthFloat()
        h = prefs.getLabelHeightFloat()
        // The frame is centered on (cx, cy) with the stored size; it needs the view's width and
        // height, hence the call from onLayout.
        frame = RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f)
        CropTouchHelper.updateExclusionRects(this, frame)
    }

    fun resetFrameSize() {
        val d = AppHost.instance
        val idealW = d.dpToPx(300f)
        val idealH = d.dpToPx(130f)
        val targetW = width * 0.8f
        val adjustedH: Float
        val adjustedW: Float
        // Keeps the 300x130 dp size when it fits in 80% of the view width, else scales both sides
        // down together. Example at density 3 with width 1080: ideal 900x390, target 864, so the
        // result is 864x374.4.
        if (idealW < targetW) {
            adjustedW = idealW
            adjustedH = idealH
        } else {
            adjustedW = targetW
            adjustedH = idealH / idealW * targetW
        }
        val prefs = AppSettings.calcModePrefs
        prefs.setLabelWidth(adjustedW)
        prefs.setLabelHeight(adjustedH)
    }

    fun clampFrame() {
        val maxW = width.toFloat()
        val maxH = height.toFloat()
        val d = AppHost.instance
        val cx = frame.centerX()
        val cy = frame.centerY()
        val minHw = d.dpToPx(20f)
        val minHh = d.dpToPx(10f)
        val margin = if (d.isPortrait()) maxW else maxH
        // Seven percent of the view width in portrait or height in landscape, e.g. 70 px for a
        // 1000 px wide portrait view.
        val margin7 = margin * 0.07f

        // Always push edges away from center to enforce minimum size
        val minL = min(frame.left, cx - minHw)
        val minT = min(frame.top, cy - minHh)
        // Keep the top-left corner at least a minimum margin away from the view edges
        let {
            // Only left and top are checked; right and bottom are mirrored through the center.
            // Example: center x 500, left 50, margin 70 gives left 70 and right 930.
            val clampedL = if (minL < margin7) margin7 else minL
            val clampedT = if (minT < margin7) margin7 else minT

            // Only write back if needed
            if (clampedL != frame.left || clampedT != frame.top) {
                frame.left = clampedL
                frame.top = clampedT
                frame.right = 2f * cx - clampedL
                frame.bottom = 2f * cy - clampedT
                val prefs = AppSettings.calcModePrefs
                prefs.setLabelWidth(frame.width())
                prefs.setLabelHeight(frame.height())
            }
        }
    }

    fun isCameraAvailable(): Boolean {
        if (cameraAvailable == null) {
            // A null activity leaves the cache null, so the check runs again on the next call and
            // false is returned until then.
            cameraAvailable = getCameraActivity()?.isCameraReady
        }
        return cameraAvailable ?: false
    }

    fun getSecondaryCenter(): PointF {
        val d = AppHost.instance
        val margin = d.dpToPx(40f)
        val primary = buttonCenter
        return if (d.isPortrait()) {
            // Portrait: halfway between the left edge and a point 40 dp left of the shutter.
            // Example: width 1080, density 3, shutter x 540, giving x = (540 - 120) / 2 = 210.
            PointF((primary.x - margin) / 2f, primary.y)
        } else {
            PointF(primary.x, (height + primary.y + margin) / 2f)
        }
    }

    fun getGalleryCenter(): PointF {
        val d = AppHost.instance
        val margin = d.dpToPx(40f)
        val primary = buttonCenter
        return if (d.isPortrait()) {
            // Mirror of getSecondaryCenter. In portrait, halfway between the right edge and 40 dp
            // right of the shutter, e.g. (1080 + 540 + 120) / 2 = 870.
            PointF((width + primary.x + margin) / 2f, primary.y)
        } else {
            PointF(primary.x, (primary.y - margin) / 2f)
        }
    }

    // ---- Touch ----

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                val hit = CropTouchHelper.hitTestCorner(frame, event.x, event.y)
                if (hit != null) {
                    handle = hit.first
                    touchOffset = hit.second
                } else {
                    // If the flash toggle did not take the tap, both the gallery and capture
                    // checks run; their results are not used here.
                    val consumed = handleToggleTap(event.x, event.y)
                    if (!consumed) onGalleryTap(event.x, event.y)
                    if (!consumed) onCaptureTap(event.x, event.y)
                }
                true
            }

            MotionEvent.ACTION_MOVE -> {
                if (handle != null) {
                    // Moves are ignored unless ACTION_DOWN landed on a corner.
                    dragFrame(event.x, event.y)
                }
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                // The size is persisted and the session state saved only when a drag ends, not on
                // taps.
                if (handle != null) {
                    handle = null
                    touchOffset = null
                    val prefs = AppSettings.calcModePrefs
                    prefs.setLabelWidth(frame.width())
                    prefs.setLabelHeight(frame.height())
                    SessionController.current()?.saveState(true)
                }
                true
            }

            else -> super.onTouchEvent(event)
        }
    }

    fun dragFrame(touchX: Float, touchY: Float) {
        val fx = touchX - (touchOffset?.x ?: 0f)
        val fy = touchY - (touchOffset?.y ?: 0f)
        val ocx = frame.centerX()
        val ocy = frame.centerY()

        frame = when (handle) {
            // The opposite corner is the dragged corner reflected through the old center, so the
            // frame stays centered. Example: center (500,300), finger-adjusted point (400,250)
            // gives RectF(400,250,600,350).
            DragHandle.TOP_LEFT -> RectF(fx, fy, ocx * 2 - fx, ocy * 2 - fy)
            DragHandle.TOP_RIGHT -> RectF(ocx * 2 - fx, fy, fx, ocy * 2 - fy)
            DragHandle.BOTTOM_RIGHT -> RectF(ocx * 2 - fx, ocy * 2 - fy, fx, fy)
            DragHandle.BOTTOM_LEFT -> RectF(fx, ocy * 2 - fy, ocx * 2 - fx, fy)
            else -> return
        }
        clampFrame()
        CropTouchHelper.updateExclusionRects(this, frame)
        invalidate()
    }

    fun onGalleryTap(x: Float, y: Float): Boolean {
        val center = getGalleryCenter()
        val hitRadius = AppHost.instance.dpToPx(
            kotlin.math.max(36f, 27f)
        )
        return if (abs(x - center.x) <= hitRadius && abs(y - center.y) <= hitRadius) {
            getCameraActivity()?.let {
                CameraActivity.launcher.launchPicker(it.getGalleryIntent())
                true
            } == true
        } else false
    }

    fun clearTapFlag() {
        tapConsumed = false
    }

    fun onCaptureTap(x: Float, y: Float): Boolean {
        if (tapConsumed) return false
        val center = buttonCenter
        val hitRadius = AppHost.instance.dpToPx(40f)
        return if (abs(x - center.x) <= hitRadius && abs(y - center.y) <= hitRadius) {
            tapConsumed = true
            // Returns true only when a CameraActivity is current, but tapConsumed stays set either
            // way.
            getCameraActivity()?.let {
                it.setCaptureFrame(frame)
                invalidate()
                true
            } == true
        } else false
    }

    fun handleToggleTap(x: Float, y: Float): Boolean {
        if (!isCameraAvailable()) return false
        val center = getSecondaryCenter()
        val hitRadius = AppHost.instance.dpToPx(22.5f)
        // A hit returns true even when no CameraActivity is current, so the other buttons are not
        // tried. The 22.5 dp reach matches the flash-on circle's radius.
        if (abs(x - center.x) > hitRadius || abs(y - center.y) > hitRadius) return false
        getCameraActivity()?.let {
            it.setFlashOn(!it.isFlashOn)
            invalidate()
        }
        return true
    }

    fun getCameraActivity(): CameraActivity? =
        AppHost.instance.getCurrentActivity() as? CameraActivity

    // ---- Drawing ----

    public override fun onDraw(canvas: Canvas) {
        CropTouchHelper.drawOverlay(canvas, width, height, frame)

        val activity = getCameraActivity()
        if (activity != null) {
            val overlayAlpha = activity.overlayAlpha.value
            // The alpha rises below 25 and falls from 25 upward. Examples: 20 gives 180, 40 gives
            // (100 - 40) * 3 = 180.
            val dimColor = if (overlayAlpha < 25) {
                Color.argb(
                    overlayAlpha * 9, 255, 255, 255
                )
            } else {
                Color.argb(
                    (100 - overlayAlpha) * 3, 255, 255, 255
                )
            }
            dimPaint.color = dimColor
            canvas.drawRect(frame, dimPaint)
        }

        val d = AppHost.instance
        val btnR = d.dpToPx(35f)
        val iconR = d.dpToPx(40f)
        val center = buttonCenter

        // The one shutter paint is switched from fill to stroke on every draw. The filled 35 dp
        // disc must come before the 4 dp ring at radius 40 dp.
        shutterPaint.style = Paint.Style.FILL
        canvas.drawCircle(center.x, center.y, btnR, shutterPaint)
        shutterPaint.style = Paint.Style.STROKE
        shutterPaint.strokeWidth = d.dpToPx(4f)
        canvas.drawCircle(center.x, center.y, iconR, shutterPaint)

        if (isCameraAvailable()) {
            activity?.let {
                val flash = it.isFlashOn
                val flashCenter = getSecondaryCenter()
                drawFlashIcon(canvas, flashCenter.x, flashCenter.y, flash)
            }
        }

        val galleryCenter = getGalleryCenter()
        drawGalleryIcon(canvas, galleryCenter.x, galleryCenter.y)
        if (textLabel != null) drawLabel(canvas, center, btnR)
    }

    fun drawFlashIcon(canvas: Canvas, cx: Float, cy: Float, flashOn: Boolean) {
        val path = Path()
        // The ring is added to the same path as the bolt, so both are drawn in one fill with
        // iconPaint.
        if (flashOn) {
            path.addCircle(cx, cy, AppHost.instance.dpToPx(22.5f), Path.Direction.CW)
        }
        val s = AppHost.instance.dpToPx(30f)
        val offset = s * 0.1f
        path.moveTo(cx + offset, cy - s * 0.5f)
        path.lineTo(cx - s * 0.3f, cy + offset)
        path.lineTo(cx + s * 0.0f, cy + offset)
        path.lineTo(cx - offset, cy + s * 0.5f)
        path.lineTo(cx + s * 0.3f, cy - offset)
        path.lineTo(cx - s * 0.0f, cy - offset)
        path.lineTo(cx + offset, cy - s * 0.5f)
        canvas.drawPath(path, iconPaint)
    }

    fun drawGalleryIcon(canvas: Canvas, cx: Float, cy: Float) {
        val d = AppHost.instance
        val iw = d.dpToPx(36f)
        val ih = d.dpToPx(27f)
        val rect = RectF(cx - iw / 2, cy - ih / 2, cx + iw / 2, cy + ih / 2)
        val cr = d.dpToPx(4.5f)
        // The style is reset here because the fill below leaves framePaint in FILL mode for the
        // next call.
        framePaint.style = Paint.Style.STROKE
        canvas.drawRoundRect(rect, cr, cr, framePaint)

        framePaint.style = Paint.Style.FILL
        val path = Path()
        // The filled shape runs from 70% of the icon's height down to its bottom. The arcs use the
        // outline's corner radius so the fill follows the rounded corners.
        path.moveTo(rect.left, rect.top + rect.height() * 0.7f)
        path.lineTo(rect.left + rect.width() * 0.3f, rect.top + rect.height() * 0.35f)
        path.lineTo(rect.left + rect.width() * 0.6f, rect.top + rect.height() * 0.7f)
        path.lineTo(rect.left + rect.width() * 0.8f, rect.top + rect.height() * 0.5f)
        path.lineTo(rect.left + rect.width() * 1.0f, rect.top + rect.height() * 0.7f)
        path.lineTo(rect.right, rect.bottom - cr)
        path.arcTo(rect.right - cr, rect.bottom - cr, rect.right, rect.bottom, 0f, 90f, false)
        path.lineTo(rect.left + cr, rect.bottom)
        path.arcTo(rect.left, rect.bottom - cr, rect.left + cr, rect.bottom, 90f, 90f, false)
        path.lineTo(rect.left, rect.top + rect.height() * 0.7f)
        canvas.drawPath(path, framePaint)
    }

    fun drawLabel(canvas: Canvas, c: PointF, btnRadius: Float) {
        val d = AppHost.instance
        val padding: Float
        val topY: Float
        val label = textLabel!!
        if (d.isPortrait()) {
            padding = d.dpToPx(30f)
            val bottom = c.y - btnRadius
            // Portrait: the label's bottom sits 50 dp above the top of the filled shutter disc,
            // and it is inset 30 dp from the left.
            topY = bottom - label.getHeight() - d.dpToPx(50f)
        } else {
            padding = frame.left + frame.right
            topY = (height - label.getHeight()) / 2f
        }
        label.draw(canvas, padding, topY)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The frame is rebuilt and clamped before the exclusion rects and the activity receive it.
        initFrame()
        clampFrame()
        CropTouchHelper.updateExclusionRects(this, frame)
        getCameraActivity()?.setOverlayFrame(frame)
        val d = AppHost.instance
        val labelWidth: Int
        if (d.isPortrait()) {
            // Portrait width leaves the same 30 dp on each side that drawLabel uses as its left
            // inset.
            labelWidth = (width - 2 * d.dpToPx(30f)).toInt()
        } else {
            val leftEdge = (frame.left + frame.right).toInt()
            labelWidth = (buttonCenter.x - d.dpToPx(70f)).toInt() - leftEdge
        }
        textLabel?.let {
            // The label is re-laid out only when its width changed.
            if (it.getWidth() != labelWidth.toFloat()) {
                it.setWidth(labelWidth)
                it.layout()
            }
        }
    }
}
