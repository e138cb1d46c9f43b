package android.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.View

/**
 * Base of every colour theme: a [BaseStyleRenderer] value table plus the setters and drawing hooks
 * the theme classes use (each theme file names them its own way; all of them land in the same table).
 */
abstract class CalcTheme(
    nameRes: String,
    themeName: String,
    displayNameRef: String?,
    base: Int,
    defaultDisplaySelectableText: Int,
    defaultDisplayBorderVisible: Boolean,
    defaultDisplayOutlineVisible: Boolean
) : BaseStyleRenderer(
    nameRes,
    themeName,
    displayNameRef,
    base,
    defaultDisplaySelectableText,
    defaultDisplayBorderVisible,
    defaultDisplayOutlineVisible
) {

    companion object {
        /** The default offsets and colours shared by the themes. */
        @JvmField
        val companion: DefaultValues = DefaultValues()

        @JvmStatic
        val startOffset: Int
            get() = companion.startOffset

        @JvmStatic
        val endOffset: Int
            get() = companion.endOffset

        @JvmStatic
        val centerOffset: Int
            get() = companion.centerOffset

        @JvmStatic
        val maxOffset: Int
            get() = companion.maxOffset

        @JvmStatic
        fun getPrimaryColor(): Int = BaseStyleRenderer.primaryColor

        @JvmStatic
        fun getLightColor(): Int = BaseStyleRenderer.lightColor

        @JvmStatic
        fun getDarkColor(): Int = BaseStyleRenderer.darkColor

        @JvmStatic
        fun getGrayColor(): Int = BaseStyleRenderer.grayColor
    }

    /** The font scale of the main screen, read again at drawing time. */
    val fontScaleAgain: Float
        get() = getFontScale()

    // region value setters

    fun resetAttributes() {
        values.clear()
        recycleBitmaps()
    }

    fun initDefaults() {
        resetAttributes()
    }

    fun reset() {
        resetAttributes()
    }

    fun setValue(key: String?, value: Any) {
        putRawValue(key, value)
    }

    fun setProperty(key: String?, value: Any) {
        putRawValue(key, value)
    }

    fun putValue(key: String?, value: Any) {
        putRawValue(key, value)
    }

    /** Stores a value that holds only under the given screen-layout variant. */
    fun putValue(key: String, variant: Enum<*>?, value: Any) {
        putRawValue(key + variant, value)
    }

    /** Stores a value for a key kind and a key state (either may be absent). */
    fun putValue(key: String, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        putValueWithModifiers(key, kind, state, value)
    }

    fun setLayoutValue(key: String, variant: Enum<*>?, value: Any) {
        putValue(key, variant, value)
    }

    fun setAngleProperty(key: String, variant: Enum<*>?, value: Any) {
        putValue(key, variant, value)
    }

    /** Stores a value for a key kind and a key state (either may be absent). */
    fun putValueWithModifiers(key: String, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        val prefix = if (kind != null) "" + kind else ""
        val suffix = if (state != null) "" + state else ""
        values[key + prefix + suffix] = value
    }

    fun setKeyColor(key: String, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        putValueWithModifiers(key, kind, state, value)
    }

    fun setStateColor(key: String, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        putValueWithModifiers(key, kind, state, value)
    }

    /** Stores a value for the active (or inactive) look and a key state. */
    fun putValueWithState(key: String, active: Boolean?, state: Enum<*>?, value: Any) {
        val stateSuffix = "" + getStateSuffix(active == true)
        val variantStr = if (state != null) "" + state else ""
        values[key + stateSuffix + variantStr] = value
    }

    fun setFlagColor(key: String, active: Boolean?, state: Enum<*>?, value: Any) {
        putValueWithState(key, active, state, value)
    }

    fun setFlaggedColor(key: String, active: Boolean?, state: Enum<*>?, value: Any) {
        putValueWithState(key, active, state, value)
    }

    fun putValueWithStateAndModifiers(key: String, active: Boolean?, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        val stateSuffix = "" + getStateSuffix(active == true)
        val kindStr = if (kind != null) "" + kind else ""
        val variantStr = if (state != null) "" + state else ""
        values[key + stateSuffix + kindStr + variantStr] = value
    }

    fun setFlaggedKeyColor(key: String, active: Boolean?, kind: Enum<*>?, state: Enum<*>?, value: Any) {
        putValueWithStateAndModifiers(key, active, kind, state, value)
    }

    /** Stores a value for the active (or inactive) look and a key state. */
    fun putValue(key: String, active: Boolean, state: Enum<*>?, value: Any) {
        putValueWithState(key, active, state, value)
    }

    fun getColorProperty(key: String?): Int? = getIntegerValue(key)

    /** A size of the theme in dp (0 when the theme has none). */
    fun getDimension(key: String?): Float = getFloatValue(key) ?: 0f

    /** The value under the layout variant, else the plain value. */
    fun getFloatProperty(key: String, variant: Enum<*>?): Float? = getFloatValue(key + variant) ?: getFloatValue(key)

    /** A size of the theme under the layout variant (0 when the theme has none). */
    fun getSize(key: String, variant: Enum<*>?): Float = getFloatProperty(key, variant) ?: 0f

    /** Pixels per dp of the screen. */
    fun getDensity(): Float = AppHost.density

    /** Line widths grow with the main screen's scale. */
    fun getStrokeScale(): Float = getScale()

    /** A paint for lines. */
    fun getLinePaint(): Paint {
        val paint = createPaint()
        paint.style = Paint.Style.STROKE
        return paint
    }

    /** The laid-out title of an expression line. */
    fun getTitleLayout(view: ExpressionTextView): TextLayoutRenderer {
        val size = AppHost.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
        val layout = TextLayoutRenderer(RenderContext.MAIN, formatTitle(view) ?: "", size, "", null, 0)
        layout.layout()
        return layout
    }

    fun getColorValue(key: String?): Int? = getIntegerValue(key)

    /** The text layout of one segment of a segmented text view. */
    fun getRowLayout(view: SegmentedTextView?, row: Int): TextLayoutRenderer? = view?.getSegmentValue(row)

    /** Makes this theme the one the main screen paints with. */
    fun activate() {
        recycleBitmaps()
    }

    // endregion

    // region hooks the themes override

    open fun getColor(): Int? = null

    /** A colour of the theme. */
    fun getColor(key: String?): Int? = getIntegerValue(key)

    open fun getBackgroundColor(): Int = getIntegerValue("") ?: Color.BLACK

    /** The scale of the theme's sizes (the main screen's upper scale unless the theme has its own). */
    open fun getTextSize(): Float = AppHost.getMaxScale(RenderContext.MAIN)

    /** The scale of the theme's fonts (the main screen's lower scale unless the theme has its own). */
    open fun getLineHeight(): Float = AppHost.getMinScale(RenderContext.MAIN)

    override fun getScale(): Float = getTextSize()

    override fun getFontScale(): Float = getLineHeight()

    open fun scaleBackground(view: View?, bitmap: Bitmap?): Bitmap? = scaleBitmapToWidth(view, bitmap)

    open fun scaleBitmapToWidth(view: View?, bitmap: Bitmap?): Bitmap? = null

    open fun getViewSize(view: View?): Any? = getViewWidth(view)

    open fun getViewWidth(view: View?): Any? = null

    /** Paints the display panel. */
    open fun draw(canvas: Canvas, layout: CalcDisplayLayout?) {
        drawBackground(canvas, layout)
    }

    open fun drawBackground(canvas: Canvas, layout: CalcDisplayLayout?) {
        if (layout == null) {
            return
        }
        val paint = createPaint()
        paint.color = getBackgroundColor()
        canvas.drawRect(0f, 0f, layout.width.toFloat(), layout.height.toFloat(), paint)
        drawBottomDivider(canvas, layout)
    }

    open fun drawBottomDivider(canvas: Canvas, display: CalcDisplayLayout?) {
    }

    /** Paints a flag indicator (its frame). */
    open fun drawBorder(canvas: Canvas, flagView: FlagStateView?) {
        if (flagView == null) {
            return
        }
        val paint = createPaint()
        paint.style = Paint.Style.STROKE
        paint.color = getIntegerValue("") ?: Color.GRAY
        canvas.drawRect(0f, 0f, flagView.width.toFloat() - 1, flagView.height.toFloat() - 1, paint)
    }

    /** The size of a segmented text view. */
    fun measureSegments(view: SegmentedTextView, style: Boolean): PointF? = measureSegmentedText(view, style)

    fun drawFlagStateView(canvas: Canvas, view: FlagStateView) {
        drawBorder(canvas, view)
    }

    /** Paints one segment of a segmented text view. */
    open fun drawRowLines(canvas: Canvas, view: SegmentedTextView?, row: Int, column: Int, span: Int) {
        if (view == null) {
            return
        }
        val text = view.getSegmentValue(row) ?: return
        text.draw(canvas, column.toFloat(), 0f)
    }

    fun drawSegment(canvas: Canvas, view: SegmentedTextView, index: Int, x: Int, width: Int) {
        drawRowLines(canvas, view, index, x, width)
    }

    /** Paints the background of an expression line. */
    open fun drawHeader(canvas: Canvas, view: ExpressionTextView?) {
    }

    open fun formatCaption(tv: SegmentedTextView, index: Int): String? = tv.getSegmentText(index)

    open fun formatTitle(expr: ExpressionTextView?): String? = null

    /** The borders around the keypad of the given mode and key layout. */
    open fun getBornersF(space: CalcMode, buffer: BufferSign, index: Int, cA: Int, b: Boolean, compress: Boolean, m: Boolean): RectF {
        val border = (getIntegerValue("") ?: 0).toFloat()
        return RectF(border, border, border, border)
    }

    /** Draws a rounded frame whose upper-left edges take [topColor] and lower-right edges [bottomColor]. */
    fun drawInset(canvas: Canvas, topColor: Int, bottomColor: Int, x: Float, y: Float, width: Float, height: Float, borderWidth: Float, radius: Float) {
        val paint = createPaint()
        paint.color = bottomColor
        canvas.drawRoundRect(RectF(x, y, x + width, y + height), radius, radius, paint)
        paint.color = topColor
        canvas.drawRoundRect(RectF(x, y, x + width - borderWidth, y + height - borderWidth), radius, radius, paint)
    }

    fun drawBevel(canvas: Canvas, topColor: Int, bottomColor: Int, x: Float, y: Float, width: Float, height: Float, borderWidth: Float, radius: Float) {
        drawInset(canvas, topColor, bottomColor, x, y, width, height, borderWidth, radius)
    }

    // endregion

    // region the renderer's drawing entry points, led to the hooks above

    override fun decorateBitmap(view: View?, bitmap: Bitmap?): Bitmap? = scaleBackground(view, bitmap)

    override fun getViewKey(view: View?): Any? = getViewSize(view)

    override fun drawDisplay(canvas: Canvas, style: CalcDisplayLayout) {
        draw(canvas, style)
    }

    override fun drawFlagState(canvas: Canvas, view: FlagStateView) {
        drawBorder(canvas, view)
    }

    override fun drawSegmentedText(canvas: Canvas, view: SegmentedTextView, x: Int, y: Int, index: Int) {
        drawRowLines(canvas, view, index, x, y)
    }

    override fun drawExpressionText(canvas: Canvas, view: ExpressionTextView) {
        drawHeader(canvas, view)
    }

    override fun measureLayout(activity: CalcMode, layout: CalcLayout, kaDesired: Int, zoaDesired: Int, style: Boolean, border: Boolean, kaVisible: Boolean): RectF =
        getBornersF(activity, layout, kaDesired, zoaDesired, style, border, kaVisible)

    override fun measureSegmentedText(view: SegmentedTextView, style: Boolean): PointF =
        PointF(view.measuredWidth.toFloat(), view.measuredHeight.toFloat())

    override fun drawLayer(canvas: Canvas, displayView: HapticDisplayView) {
    }

    override fun drawIndexed(canvas: Canvas, startX: Int, startY: Int, index: Int, active: Boolean) {
        if (!active) {
            return
        }
        val paint = createPaint()
        paint.color = getIntegerValue("") ?: Color.GRAY
        canvas.drawRect(0f, startY.toFloat(), startX.toFloat(), index.toFloat(), paint)
    }

    override fun drawState(canvas: Canvas, displayView: HapticDisplayView) {
    }

    override fun drawView(canvas: Canvas, view: View) {
        when (view) {
            is CalcDisplayLayout -> draw(canvas, view)
            is FlagStateView -> drawBorder(canvas, view)
            is ExpressionTextView -> drawHeader(canvas, view)
            else -> {
                val color = getColor() ?: return
                val paint = createPaint()
                paint.color = color
                canvas.drawRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), paint)
            }
        }
    }

    override fun drawOverlay(canvas: Canvas, state: HapticDisplayView) {
    }

    // endregion
}
