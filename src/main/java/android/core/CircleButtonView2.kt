/*
 * Abstract square button that draws a rounded border, an optional fill, then the subclass's
 * drawContent, and sizes itself from a scale factor. Stroke and fill colours are looked up by key
 * in the theme that appHost returns for the stored RenderContext. applyStyle, run from the
 * constructor, sets the scale, a ripple background, the touch handling and both paints. A released
 * touch calls onTap and then invalidates the linked views.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatButton

abstract class CircleButtonView2(context: Context?, ctx: RenderContext) :
    AppCompatButton(context!!) {

    /**
     * Views redrawn after each tap; the button itself is skipped if it appears in the list.
     */
    private var linkedViews: List<View>? = null
    @JvmField
    var strokePaint: Paint? = null
    private var fillPaint: Paint? = null

    private var enabledColorKey: String? = null
    private var disabledColorKey: String? = null
    @JvmField
    var scale = 0f
    private var style: RenderContext? = null

    init {
        applyStyle(ctx)
    }

    private fun invalidateLinked() {
        if (linkedViews != null) for (v in linkedViews!!) {
            if (v !== this) v.invalidate()
        }
    }

    fun getStrokePaint(): Paint? {
        return strokePaint
    }

    fun applyStyle(ctx: RenderContext?) {
        style = ctx
        setScale(1.1f)
        setBackgroundDrawable(appHost.createRippleDrawable())
        // The event is first passed to the superclass so pressed state and ripple still work.
        // ACTION_DOWN is consumed so that the release reaches this listener; every action other
        // than down and up returns false.
        setOnTouchListener { v, event ->
            super@CircleButtonView2.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_DOWN) {
                true
            } else if (event.action == MotionEvent.ACTION_UP) {
                onTap()
                invalidateLinked()
                true
            } else false
        }
        isFocusable = false
        isFocusableInTouchMode = false

        strokePaint = Paint()
        strokePaint!!.style = Paint.Style.STROKE
        setColorKeys("", "")
        strokePaint!!.strokeCap = Paint.Cap.ROUND
        strokePaint!!.isAntiAlias = true
        fillPaint = Paint()
        fillPaint!!.style = Paint.Style.FILL
        applyFillColor("")
        fillPaint!!.isAntiAlias = true
    }

    /**
     * The rectangle is the view bounds minus padding, with 2dp corners and a 1.5dp stroke; the
     * fill is painted first so the outline lies on top. The style is reset here because
     * strokePaint is public and may have been changed.
     */
    fun drawBorder(canvas: Canvas) {
        strokePaint!!.style = Paint.Style.STROKE
        val cornerRadius: Float = appHost.dpToPx(2f)
        val borderWidth: Float = appHost.dpToPx(1.5f)
        val rect =
            RectF(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (width - paddingRight).toFloat(),
                (height - paddingBottom).toFloat(),
            )
        if (hasFill()) canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint!!)
        strokePaint!!.strokeWidth = borderWidth
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint!!)
    }

    /**
     * Chooses the enabled or disabled key from isEnabled; when the theme has no value for that
     * key, the previous colour stays.
     */
    fun refreshColor() {
        val theme: AdditiveGroup = appHost.getTheme(style)!!
        val color: Int? = theme.getIntegerValue(if (isEnabled) enabledColorKey else disabledColorKey)
        if (color != null) strokePaint!!.color = color
    }

    fun getScale(): Float {
        return scale
    }

    /**
     * Left, top and bottom padding is 6dp times scale and right padding 3dp times scale: the 1.1
     * set by applyStyle gives 6.6dp and 3.3dp.
     */
    fun setScale(scale: Float) {
        this.scale = scale
        val px = (6 * scale)
        setPadding(
            appHost.dpToPx(px).toInt(),
            appHost.dpToPx(px).toInt(),
            appHost.dpToPx(scale * 3).toInt(),
            appHost.dpToPx(px).toInt(),
        )
    }

    /** A tap on the button. */
    open fun onTap() {}

    fun applyFillColor(key: String?) {
        val theme: AdditiveGroup = appHost.getTheme(style)!!
        val color: Int? = theme.getIntegerValue(key)
        if (color != null) fillPaint!!.color = color
    }

    fun setColorKeys(enabledColorKey: String?, disabledColorKey: String?) {
        this.enabledColorKey = enabledColorKey
        this.disabledColorKey = disabledColorKey
        refreshColor()
    }

    /** Sets the theme keys of the stroke colour when enabled and when disabled (as an action button). */
    fun setOccurrenceSource(enabledColorKey: String?, disabledColorKey: String?) = setColorKeys(enabledColorKey, disabledColorKey)

    /** Sets the theme key of the fill colour (as an action button). */
    fun setSelector(fillColorKey: String?) = applyFillColor(fillColorKey)

    fun setLinkedViews(linked: MutableList<View>?) {
        this.linkedViews = linked
    }

    abstract fun hasFill(): Boolean

    fun scheduleRedraw() {
        appHost.setTouchPadding(this, 50)
    }

    final override fun onDraw(canvas: Canvas) {
        // Nothing is drawn while appHost reports detail mode.
        if (appHost.isDetailMode()) return
        drawBorder(canvas)
        drawContent(canvas)
    }

    abstract fun drawContent(canvas: Canvas)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Content is 22dp times scale plus padding on each side: with scale 1.1 that is 24.2dp,
        // giving 34.1dp across and 37.4dp down.
        val size: Float = appHost.dpToPx(22f * scale)
        val width = size + paddingLeft + paddingRight
        val height = size + paddingTop + paddingBottom
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY),
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshColor()
        invalidate()
    }
}
