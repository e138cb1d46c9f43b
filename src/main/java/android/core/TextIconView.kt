/*
 * Renders one list line in one of three ways: as plain text, as a right-aligned caption chosen by
 * mode, or as a layout model built from a TreeNode with an optional label and subtitle. Most
 * setters record state and, when it differs, rebuild the layout model through updateSnapPosition,
 * then request layout and a redraw. updateLayout derives the baseline, content height and width
 * from that model and the paints. onMeasure and drawItems both run it under the session lock
 * before measuring or drawing. clampOffset recreates the paints at construction and whenever the
 * host's scale range changes.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * The sizes reported to SwipeItemView come from the last layout: actionAreaWidth and textWidth
 * both return lastWidth, and itemHeight returns the baseline.
 */
class TextIconView : SwipeItemView {

    /**
     * Label visibility for a TextBlock model; updateSnapPosition and setIconShown push it into the
     * model.
     */
    private var iconShown: Boolean = false
    private var compact: Boolean = false
    var data: TreeNode? = null
        private set
    private lateinit var metricsPaint: Paint
    var offsetX: Float = 0.toFloat()
        private set
    var textY: Float = 0.toFloat()
        private set
    /**
     * Host scale range seen by the last updateLayout; any change forces a relayout and new paints
     * even when needsLayout is false.
     */
    private var lastScale: Float = 0.toFloat()
    private var lastMinScale: Float = 0.toFloat()
    /**
     * Copy of textY from the last layout, exposed as itemHeight.
     */
    private var baseline: Float = 0.toFloat()
    /**
     * 0 draws normal content; SHOW_REPLACED_TEXT or SHOW_TEXT_NO_ACTION can switch the line to a
     * caption.
     */
    private var mode: Int = 0
    /**
     * Multiplier on ascent plus descent for lineHeight; commitSwipe starts it at 2.0.
     */
    private var lineSpacing: Float = 0.toFloat()
    private var contentHeight: Float = 0.toFloat()
    /**
     * Width of whatever updateLayout chose to draw, used for right alignment and measuring.
     */
    private var lastWidth: Float = 0.toFloat()
    private var highlighted: Boolean = false
    private var bold: Boolean = false
    private var label: String? = null
    private var secondaryText: String? = null
    private lateinit var textPaint: Paint
    private lateinit var tintPaint: Paint
    private var text: String? = null
    private var vertical: Boolean = false
    private var textSize: Float = 0.toFloat()
    private var textStyle: BufferSign? = null
    private var fontOverride: Filter? = null
    private var fitWidth: Boolean = false
    /**
     * Passed to the layout builder as its plain flag, and it also turns off the plain-text drawing
     * path.
     */
    private var textChanged: Boolean = false

    /**
     * Plain text is drawn directly only when text is set, no change is flagged and the mode is 0.
     */
    private val isPlainText: Boolean
        get() = text != null && !textChanged && mode == 0

    override fun isItemsDisabled(): Boolean = false

    /**
     * PADDED style adds 4dp below the base padding; topPadding does the same above.
     */
    override val bottomPadding: Float
        get() = super.bottomPadding + if (style == RenderContext.PADDED) AppHost.instance.dpToPx(4f) else 0f

    override val actionAreaWidth: Float
        get() = lastWidth

    val textWidth: Float
        get() = actionAreaWidth

    override fun getDensity(): Float = textSize

    val density: Float
        @JvmName("densityValue") get() = getDensity()

    override val itemHeight: Float
        get() = baseline

    override val topPadding: Float
        get() = super.topPadding + if (style == RenderContext.PADDED) AppHost.instance.dpToPx(4f) else 0f

    override val itemWidth: Float
        get() = -metricsPaint.ascent() * 0.4f

    /**
     * For an ascent of -20 this gives 38, the minimum baseline in the fixed and minimum-height
     * behaviours.
     */
    val paddedAscent: Float
        get() = -metricsPaint.ascent() * 1.9f

    override val itemTree: TreeNode?
        get() = data

    @get:JvmName("getLineHeightValue")
    val lineHeight: Float
        get() = lineSpacing * (-metricsPaint.ascent() + metricsPaint.descent())

    private val hasCaption: Boolean
        get() = mode == SHOW_REPLACED_TEXT && (text != null || data == null) || mode == SHOW_TEXT_NO_ACTION

    val textHeight: Float
        get() = -metricsPaint.ascent() + metricsPaint.descent()

    /**
     * Right-aligns content. With contentWidth 300 and textWidth 120 it starts at 180; wider
     * content is pinned to 0 rather than going negative.
     */
    val textStartX: Float
        get() = Math.max(contentWidth - textWidth, 0f)

    private val scaledSize: Float
        get() = AppHost.instance.getMaxScale(style)

    constructor(context: Context, renderContext: RenderContext) : super(context, renderContext) {
        // Must run before any getter that reads metricsPaint, since the paints are lateinit.
        commitSwipe()
    }

    /**
     * Resets the defaults, marks the view for layout and builds the paints.
     */
    private fun commitSwipe() {
        iconShown = false
        needsLayout = true
        textStyle = BufferSign.DEFAULT
        fitWidth = false
        lineSpacing = 2.0f
        clampOffset()
    }

    fun setStyle(style: BufferSign?) {
        // Compares by identity, so an equal but distinct style still triggers a rebuild.
        if (textStyle !== style) {
            textStyle = style
            updateSnapPosition()
            requestParentNoIntercept()
            requestLayout()
            postInvalidate()
        }
    }

    override fun setDensity(density: Float) {
        if (textSize == density)
            return
        textSize = density
        // The model is rebuilt only when no plain text is set; with text, the change only requests
        // a layout.
        if (text == null)
            updateSnapPosition()
        requestLayout()
        postInvalidate()
    }

    /**
     * Tell the view to use a font that is not the one expected based on the style.
     */
    fun setFontOverride(font: Filter) {
        if (font === fontOverride)
            return
        fontOverride = font
        updateSnapPosition()
        requestLayout()
        postInvalidate()
    }

    fun setData(data: TreeNode?, changed: Boolean) {
        this.data = data
        textChanged = changed
        updateSnapPosition()
        requestParentNoIntercept()
        requestLayout()
        postInvalidate()
    }

    fun setText(text: String?, changed: Boolean) {
        // Returns early when both the flag and the text are unchanged, treating two nulls as
        // equal.
        if (textChanged == changed && (this.text == null && text == null || this.text != null && this.text == text))
            return
        this.text = text
        textChanged = changed
        // Runs before the text changes, so pending edits are flushed while this view is still the
        // active journal view.
        shareItemText()
        if (text == null)
            updateSnapPosition()
        requestLayout()
        postInvalidate()
    }

    private fun shareItemText() {
        if (Journal.getActiveView() == this)
            EditOperations.flushPending()
    }

    override fun onContentTapped(point: PointF?): Boolean {
        return false
    }

    override fun canScroll(left: Boolean): Boolean {
        if (hasCaption) {
            return false
        }
        return super.canScroll(left)
    }

    fun setHighlighted(h: Boolean) {
        if (highlighted == h)
            return
        highlighted = h
        updateSnapPosition()
        requestParentNoIntercept()
        requestLayout()
        postInvalidate()
    }

    fun updateLayout() {
        val host = AppHost.instance
        val minScale = host.getMinScale(style)
        val maxScale = host.getMaxScale(style)
        // True when either end of the host's scale range moved since the last call.
        val clamped = lastMinScale != minScale || lastScale != maxScale
        lastMinScale = minScale
        lastScale = maxScale
        if (!needsLayout && !clamped) {
            return
        }
        if (clamped) {
            clampOffset()
        }
        // Starts at 0, so behaviours not handled below leave the baseline at the top.
        textY = 0f
        if (layoutModel != null) {
            layoutModel!!.onLayout()
        }
        val lineHeight = lineHeight
        val behavior = behavior
        // CONTENT puts the baseline at the model's baseline, or at the font ascent without a
        // model.
        if (behavior == Behavior.CONTENT || behavior == Behavior.CONTENT_MIN_HEIGHT) {
            textY = if (layoutModel != null) layoutModel!!.baseline else -metricsPaint.ascent()
            if (behavior == Behavior.CONTENT_MIN_HEIGHT) {
                textY = Math.max(paddedAscent, textY)
                // Moves the baseline down only when the part of the model below its baseline would
                // overflow lineHeight. Example: lineHeight 50, paddedAscent 38, model height 40
                // and baseline 20. Then 20 > 50 − 38, so textY becomes max(20, 50 − 20) = 30.
                if (layoutModel != null && layoutModel!!.size.y - layoutModel!!.baseline > lineHeight - textY) {
                    textY = Math.max(layoutModel!!.baseline, lineHeight - (layoutModel!!.size.y - layoutModel!!.baseline))
                }
            }
        } else if (behavior == Behavior.FIXED_HEIGHT) {
            // FIXED_HEIGHT ignores the model and always uses paddedAscent as the baseline.
            textY = Math.max(paddedAscent, textY)
        }
        baseline = textY
        contentHeight = computeContentHeight()
        lastWidth = 0f
        // Width follows the same branch order that drawItems uses to choose what to draw.
        if (isPlainText) {
            lastWidth = textPaint.measureText(text)
        } else if (hasCaption) {
            lastWidth = textPaint.measureText(captionText)
        } else if (layoutModel != null) {
            lastWidth = layoutModel!!.size.x
            // Adds 0.7 of a space's width as a trailing gap after the model.
            lastWidth += (textPaint.measureText(" ") * 0.7).toFloat()
            // Room for the icon is reserved only when it trails the content, that is, when no
            // leading label is visible.
            if (shouldShowIcon() && !isIconLeading()) {
                lastWidth += computeIconOffset()
            }
        }
        needsLayout = false

        requestParentNoIntercept()
    }

    /**
     * Content behaviours use the larger of the model's bottom edge and one text line. FIXED_HEIGHT
     * and CONTENT_MIN_HEIGHT then raise the result to at least lineHeight, for example to 50 when
     * the model is 40 tall.
     */
    fun computeContentHeight(): Float {
        var height = 0f
        val behavior = behavior
        if (behavior == Behavior.CONTENT || behavior == Behavior.CONTENT_MIN_HEIGHT || behavior == Behavior.CONTENT_TOP) {
            if (layoutModel != null) {
                height = layoutModel!!.size.y + layoutModel!!.position.y
            }
            if (text != null) {
                height = Math.max(height, -metricsPaint.ascent() + metricsPaint.descent())
            }
        }
        if (behavior == Behavior.FIXED_HEIGHT || behavior == Behavior.CONTENT_MIN_HEIGHT) {
            height = Math.max(height, lineHeight)
        }
        return height
    }

    /**
     * Rebuilds layoutModel from the current style, flags and session state, passing the previous
     * model to the builder. The cast to CalculatorController is reached only in PRIMARY or
     * SECONDARY mode, because && short-circuits.
     */
    fun updateSnapPosition() {
        val parser = SessionController.getInstance()!!
        val plain = textChanged || mode != 0
        val shifted = (parser.getMode() === CalcMode.PRIMARY || parser.getMode() === CalcMode.SECONDARY)
                && ((parser as CalculatorController).getModelState() as CalculatorState).shifted
        val radians = (parser.getMode() === CalcMode.PRIMARY || parser.getMode() === CalcMode.SECONDARY) && NodeRules.usesRadians(data)

        val factory = FormulaFactory(textStyle, style, fitWidth, plain, density)
        factory.options.setVertical(isVertical())
        // fontOverride takes priority over the session flavor whenever it is set.
        factory.options.setFont(fontOverride ?: parser.getFlavor())
        factory.options.setShifted(shifted)
        factory.options.setRadians(radians)
        factory.options.setRadiansLocked(radians)
        factory.options.setNumberFormat(AppSettings.getNumberFormat())
        factory.setHighlighted(highlighted)
        factory.setBold(bold)
        factory.setCompact(compact)
        factory.setInteractive(true)

        if (label != null) {
            factory.setLabel(label!!)
        }
        if (secondaryText != null) {
            factory.setSubtitle(secondaryText!!)
        }
        // With nothing to show, the model is dropped, so drawing and measuring fall back to the
        // text or caption paths.
        if (data == null && label == null && secondaryText == null) {
            layoutModel = null
        } else {
            layoutModel = factory.build(data, layoutModel)
        }

        // A rebuilt TextBlock gets the current label visibility reapplied.
        if (layoutModel is TextBlock) {
            val textBlock = layoutModel as TextBlock
            textBlock.setLabelVisible(iconShown)
        }
    }

    private fun drawRightAligned(canvas: Canvas) {
        val displayText = captionText
        // Drawn with the tinted paint so that its right edge meets contentWidth.
        canvas.drawText(displayText, contentWidth - textPaint.measureText(displayText), textY, tintPaint)
    }

    /**
     * Non-zero only in VALUE_LIST style with a parent container. The result is the parent's input
     * width plus half a scaled dimension from colors plus twice the maximum scale.
     */
    fun computeIconOffset(): Float {
        if (style != RenderContext.VALUE_LIST)
            return 0f
        val iconSize = scaledSize
        val parentView = AppHost.instance.findParentContainer(this)
        return if (parentView != null) {
            val inputSize = colors.getDimension("") * scaledSize
            parentView.computeInputSize().x + inputSize / 2f + 2f * iconSize
        } else 0f
    }

    fun isIconLeading(): Boolean {
        // The icon counts as leading when the model is a TextBlock whose label is visible.
        return layoutModel is TextBlock && (layoutModel as TextBlock).isLabelVisible()
    }

    /**
     * Caption message picked by mode and resolved through StringFormatter.
     */
    private val captionText get() = StringFormatter.getMessage(when(mode) {
        SHOW_REPLACED_TEXT -> RuleContext.decryptString("")
        SHOW_TEXT_NO_ACTION -> SensorStrings.decodeString("")
        else -> ""
    })

    private fun drawPlainText(canvas: Canvas) {
        // Vertical lines use the untinted paint; the others use the tinted one.
        canvas.drawText(text!!, 0f, textY, if (vertical) textPaint else tintPaint)
    }

    private fun drawContent(canvas: Canvas) {
        // offsetX is set to NaN when no icon is shown, otherwise to the scroll offset plus the
        // model width.
        updateOffsetX(if (shouldShowIcon()) scrollOffset + layoutModel!!.size.x else Float.NaN)
        if (layoutModel != null) {
            canvas.save()
            // Shifts the canvas so that the model's baseline lands on textY, right-aligned by
            // textStartX.
            canvas.translate(textStartX, textY - layoutModel!!.baseline)
            layoutModel!!.drawContent(canvas, null)
            canvas.restore()
        }
    }

    private fun updateOffsetX(offset: Float) {
        // The parent container is invalidated only when the offset actually changes.
        if (offsetX == offset) {
            return
        }
        offsetX = offset
        val parentView = AppHost.instance.findParentContainer(this)
        parentView?.postInvalidate()
    }

    private fun shouldShowIcon(): Boolean {
        // The icon needs a session, data, PRIMARY mode, no pending entry, and a node that doesn't
        // use radians.
        val owner = SessionController.getInstance() ?: return false
        if (data == null) {
            return false
        }
        if (owner.getMode() != CalcMode.PRIMARY) {
            return false
        }
        val state = owner.getModelState() as CalculatorState?
        if (state!!.pendingEntry != null) {
            return false
        }
        return !NodeRules.usesRadians(data)
    }

    /**
     * Converts a view point into model coordinates by undoing the right alignment, padding, scroll
     * and baseline shift that mapPoint applies.
     */
    override fun toContentPoint(dest: PointF): PointF? {
        if (layoutModel == null) {
            return null
        }
        val result = PointF()
        result.x = dest.x - textStartX - paddingLeft - scrollOffset
        result.y = dest.y - textY + layoutModel!!.baseline
        return result
    }

    override fun mapPoint(source: PointF): PointF {
        val result = PointF()
        result.x = source.x + textStartX + paddingLeft + scrollOffset
        result.y = source.y + textY - layoutModel!!.baseline
        return result
    }

    override fun drawItems(canvas: Canvas) {
        // Relayout and drawing both happen under the session lock, so the model can't be rebuilt
        // in between.
        synchronized(SessionController.getLock()) {
            if (needsLayout) {
                updateLayout()
            }
            if (isPlainText) {
                drawPlainText(canvas)
            } else if (hasCaption) {
                drawRightAligned(canvas)
            } else {
                drawContent(canvas)
            }
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        } else if (super.onSingleTapConfirmed(e)) {
            return true
        }
        // In VALUE_LIST style inside a ValueListView, the tap is consumed and only updates the
        // list's selectable state.
        if (style == RenderContext.VALUE_LIST && parent is ValueListView) {
            (parent as ValueListView).setSelectable(isTapPending())
            return true
        }
        return false
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        synchronized(SessionController.getLock()) {
            val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
            var width = View.MeasureSpec.getSize(widthMeasureSpec)
            // When snapping with a bounded width, the model's scale is set to the available width
            // before the layout is recomputed.
            if (isSnapping() && layoutModel != null && (widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.EXACTLY)) {
                val fitScale = layoutModel!!.context.getScale()
                if (fitScale != width.toFloat()) {
                    layoutModel!!.context.setScale(width.toFloat())
                }
            }
            updateLayout()
            if (widthMode != View.MeasureSpec.EXACTLY) {
                // Adds 1 pixel after truncation. With padding 8 + 8 and textWidth 100.4, this
                // gives 117. Under AT_MOST 90, MATCH_PARENT keeps 117 and any other width gives
                // 90.
                width = (leftPadding + textWidth + rightPadding).toInt() + 1
                if (widthMode == View.MeasureSpec.AT_MOST) {
                    width = if (layoutParams!!.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        Math.max(width, View.MeasureSpec.getSize(widthMeasureSpec))
                    } else {
                        Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec))
                    }
                }
            }
            // The content height is rounded up so that fractional content is not clipped.
            setMeasuredDimension(width, (topPadding + Math.ceil(contentHeight.toDouble()) + bottomPadding).toInt())
        }
    }

    fun setMode(mode: Int) {
        // Doesn't rebuild the model, so the new mode only affects which path updateLayout and
        // drawItems take.
        this.mode = mode
        if (mode == SHOW_TEXT_NO_ACTION) {
            // SHOW_TEXT_NO_ACTION drops the data, which also hides the icon.
            data = null
        }
        requestLayout()
        postInvalidate()
    }

    fun setChanged(changed: Boolean) {
        if (textChanged != changed) {
            textChanged = changed
            updateSnapPosition()
            requestParentNoIntercept()
            requestLayout()
            postInvalidate()
        }
    }

    fun setLabel(text: String?, changed: Boolean) {
        // Same early-return rule as setText, applied to the label.
        if (textChanged == changed && (label == null && text == null || label != null && label == text))
            return
        this.label = text
        textChanged = changed
        updateSnapPosition()
        requestParentNoIntercept()
        requestLayout()
        postInvalidate()
    }

    private fun clampOffset() {
        // Recreates the metrics and text paints from colors, the font family and the current
        // density. tintPaint starts as a copy of textPaint and takes a color only if colors
        // supplies one.
        val colors = colors
        val settings = AppSettings.getFontFamily()
        val density = density
        metricsPaint = colors.createTextPaint("", "", settings, density)
        textPaint = colors.createTextPaint("", "", settings, density)
        tintPaint = Paint(textPaint)
        val color = colors.getColor("")
        if (color != null) {
            tintPaint.color = color
        }
    }

    private var itemIndex: Int = 0
    private var lastItem: Boolean = false

    /** The place of this line in its list. */
    fun setIndex(index: Int) {
        itemIndex = index
    }

    fun getIndex(): Int = itemIndex

    /** Marks the last line of its list. */
    fun setLastItem(last: Boolean) {
        lastItem = last
    }

    fun isLastItem(): Boolean = lastItem

    /** Empties the line. */
    fun initDefaults() {
        setData(null, false)
    }

    /** Lays the line out again and redraws it. */
    fun refresh() {
        // updateLayout returns early unless a layout is pending or the scale range changed, so
        // this may only redraw.
        updateLayout()
        invalidate()
    }

    fun setCallback(source: ModeSelection?) {
        setItemsSource(source)
    }

    fun setTheme(value: ElementAlign) {
        setBehavior(value)
    }

    fun updateItems() {
        updateItemViews()
    }

    fun layoutItems() {
        requestLayout()
    }

    fun getLineHeight(): Float = lineHeight

    fun setIconShown(iconShown: Boolean) {
        // Updates a TextBlock model in place rather than rebuilding it.
        if (iconShown == this.iconShown) {
            return
        }
        this.iconShown = iconShown
        requestLayout()
        if (layoutModel is TextBlock) {
            (layoutModel as TextBlock).setLabelVisible(iconShown)
        }
        postInvalidate()
    }

    fun setSubtitle(text: String?, changed: Boolean) {
        if (textChanged == changed && (secondaryText == null && text == null || secondaryText != null && secondaryText == text))
            return
        this.secondaryText = text
        textChanged = changed
        updateSnapPosition()
        requestParentNoIntercept()
        requestLayout()
        postInvalidate()
    }

    fun hapticFeedback(bold: Boolean) {
        // Toggles the bold option given to the layout builder and rebuilds when it changes.
        if (this.bold == bold)
            return
        this.bold = bold
        updateSnapPosition()
        requestParentNoIntercept()
        requestLayout()
        postInvalidate()
    }

    fun setLineSpacing(spacing: Float) {
        // Triggers no relayout; the value takes effect the next time updateLayout computes
        // lineHeight.
        this.lineSpacing = spacing
    }

    fun isVertical(): Boolean {
        return vertical
    }

    fun setVertical(vertical: Boolean) {
        if (this.vertical != vertical) {
            this.vertical = vertical
            updateSnapPosition()
            requestParentNoIntercept()
            requestLayout()
            postInvalidate()
        }
    }

    fun setFitWidth(fitWidth: Boolean) {
        // Read only by updateSnapPosition, so it applies on the next rebuild.
        this.fitWidth = fitWidth
    }

    companion object {
        /**
         * Values for mode; 0 means normal content.
         */
        const val SHOW_REPLACED_TEXT = 1
        const val SHOW_TEXT_NO_ACTION = 2
    }
}
