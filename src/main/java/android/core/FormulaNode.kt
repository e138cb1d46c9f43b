/*
 * Provides the base for nodes of a laid-out formula, each holding a Paint, a position, a size and
 * a baseline in its parent's coordinates, plus an optional TreeNode container whose child payloads
 * are further FormulaNodes. Font size is the theme's max scale times the node scale times the
 * document scale, and initPaint turns that into the Paint. setScale, or the lazy initPaint in
 * getCellWidth and getSlotOffset, must run before methods that dereference paint. Touch and hit
 * testing walk the container's children left to right, split the x axis at midpoints between
 * neighbours, and recurse with the point shifted into the child's coordinates. Drawing translates
 * the canvas to each child, culls it against the clip, paints backgrounds and selection, then
 * calls the subclass's drawContent.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import app.syredex.utils.RecognizeImageResult
import java.io.Serializable

/**
 * Subclasses implement onLayout and drawContent; construction only stores the settings and sets
 * scale to 1, so paint stays null until initPaint runs.
 */
abstract class FormulaNode(document: FormatSettings) : Serializable {
    /**
     * Every theme lookup reads these settings: the alignment picks the theme, the scale multiplies
     * the font size, and the overflow value drives isActiveType.
     */
    protected var document: FormatSettings

    /** The document settings of the formula (same as [getContext]). */
    val context: FormatSettings
        /**
         * The JvmName keeps this getter from clashing on the JVM with the explicit getContext()
         * method, which has the same signature.
         */
        @JvmName("contextValue") get() = document

    /**
     * JvmField exposes the raw field with no generated accessors, so the explicit
     * getParent/setParent-style methods below do not clash with them.
     */
    @JvmField
    var parent: FormulaNode? = null

    @JvmField
    var container: TreeNode? = null

    @JvmField
    var scale: Float = 0f

    /**
     * Origin of this node in its parent's coordinates; hit testing subtracts it to reach child
     * coordinates, and drawChildAt translates the canvas by it.
     */
    @JvmField
    var position = PointF(0f, 0f)

    @JvmField
    var size = PointF(0f, 0f)

    /**
     * Measured from the node's top; drawTextLine draws at this y, and buildDefaultLabel splits
     * size.y into ascent above it and descent below it.
     */
    @JvmField
    var baseline: Float = 0f

    @JvmField
    var paint: Paint? = null

    private var smallPaint: Paint? = null

    private var selected: Boolean = false

    init {
        this.document = document
        this.scale = 1f
    }

    open fun getLineCount(): Int = 1

    /**
     * Paint.ascent() is negative above the baseline, so the sign is flipped to return a positive
     * distance; paint must already be initialised.
     */
    fun getAscent(): Float {
        return -paint!!.ascent()
    }

    fun getDescent(): Float {
        return paint!!.descent()
    }

    fun getParent(): FormulaNode? = parent

    fun getPaint(): Paint? = paint

    open fun getHeightAt(slot: Int): Float = size.y

    fun isSelected(): Boolean = selected

    /**
     * Example: size (40, 20) with baseline 14 gives start 0, end 40, ascent 14 and descent 6;
     * index -1 marks the label as not tied to a line.
     */
    open fun buildDefaultLabel(): LineInfo {
        val info = LineInfo()
        info.setStart(0f)
        info.setEnd(size.x)
        info.setAscent(baseline)
        info.setDescent(size.y - baseline)
        info.setBaseline(baseline)
        info.setIndex(-1)
        return info
    }

    fun getScale(): Float = scale

    /**
     * The Paint is rebuilt right away, so its text size follows the new scale.
     */
    fun setScale(scale: Float) {
        this.scale = scale
        initPaint()
    }

    fun getPosition(): PointF = position

    /**
     * getTextWidth equals the paint's text size, so the ratio is text size over line height,
     * rescaled to the other node's height; e.g. text size 30, ascent 28 plus descent 7 gives
     * 30/35, and an other height of 70 gives 60.
     */
    fun measureRatio(other: FormulaNode?): Float {
        var width = getTextWidth()
        if (other != null) {
            val ratio = width / (-paint!!.ascent() + paint!!.descent())
            width = ratio * other.size.y
        }
        return width
    }

    private fun isContainerActive(): Boolean = if (container != null) container!!.isMovable() else false

    /**
     * A missing child counts as false; hitTest uses this to keep a boundary from reaching into
     * that next child.
     */
    private fun isHiddenAt(index: Int): Boolean = if (container != null) container!!.getChildAt(index)?.isEditable() ?: false else false

    /**
     * The existing PointF is changed in place, so any reference obtained from getPosition sees the
     * new values.
     */
    fun setPosition(x: Float, y: Float) {
        val pos = getPosition()
        pos.x = x
        pos.y = y
    }

    fun measureWidth(cell: AxisConfig): Float {
        ensureCache(cell)
        return cell.getFormat()!!.getWidth()
    }

    /**
     * A space's width scaled by the dim ratio serves as the slot width unit for caret bounds and
     * cell widths.
     */
    fun measureTextWidth(paint: Paint): Float = UiDefaults.getDimRatio() * paint.measureText(" ")

    fun measureScaledWidth(paint: Paint, scale: Float): Float = paint.measureText(" ") * scale

    fun measureText(text: String?): Float = paint!!.measureText(text)

    /**
     * The !! makes this throw when the theme for the document's alignment has no value for the
     * key.
     */
    fun resolveColor(toneKey: String?): Int = ThemeRegistry.instance.getTheme(document.getAlignment())!!.getIntegerValue(toneKey)!!

    /**
     * Each child owns the x range from the previous boundary up to the midpoint between its end
     * and the next child's start; the first range starts at negative infinity, and a null payload
     * gets an empty range because its end equals its start.
     */
    open fun dispatchTouch(local: PointF, session: CalculatorSession): Boolean {
        if (container == null) {
            return false
        }
        val childCount = container!!.getChildCount()
        var start = Float.NEGATIVE_INFINITY

        for (index in 0 until childCount) {
            val current = container!!.getChildAt(index).getPayload() as FormulaNode?
            val end = if (index < childCount - 1) {
                val next = container!!.getChildAt(index + 1).getPayload() as FormulaNode?
                if (current != null && next != null) {
                    (current.position.x + current.size.x + next.position.x) / 2
                } else {
                    start
                }
            } else if (current != null) {
                // With an end position the last range stops halfway between the last child's end
                // and this node's width; without one it runs to infinity.
                if (container!!.hasEndPosition()) (current.position.x + current.size.x + size.x) / 2 else Float.POSITIVE_INFINITY
            } else {
                start
            }

            // Ranges are half-open, so a point on a boundary goes to the right-hand child.
            if (local.x >= start && local.x < end) {
                val child = current!!
                // The point is shifted into the child's coordinates before recursing.
                return child.dispatchTouch(PointF(local.x - child.position.x, local.y - child.position.y), session)
            }
            start = end
        }

        return false
    }

    fun checkContainer(linear: Boolean): Boolean = if (container != null) container!!.hasConflict(linear) else false

    /**
     * The caret rectangle is one slot width wide, centred on the slot offset, and as tall as
     * getHeightAt for that slot; slots with no offset give null.
     */
    open fun getBounds(): RectF? {
        val slot = container!!.getCursor()
        val slotPoint = getSlotOffset(slot) ?: return null
        val slotWidth = measureTextWidth(paint!!)
        return RectF(
            slotPoint.x - slotWidth / 2, slotPoint.y,
            slotPoint.x + slotWidth / 2, slotPoint.y + getHeightAt(slot)
        )
    }

    fun getCellWidth(): Float {
        if (paint == null) {
            initPaint()
        }
        return measureTextWidth(paint!!) * (UiDefaults.getMinWidth() + 1)
    }

    /**
     * Slot 0 lies left of the origin and slot 1 is measured from the right edge; e.g. slot width
     * 10 and min width 0 give x -5 and size.x + 5.
     */
    open fun getSlotOffset(slot: Int): PointF? {
        if (paint == null) {
            initPaint()
        }
        val slotWidth = measureTextWidth(paint!!)
        return when (slot) {
            0 -> PointF((-UiDefaults.getMinWidth() - 0.5f) * slotWidth, 0f)
            1 -> PointF(size.x + (-UiDefaults.getMinWidth() + 0.5f) * slotWidth, 0f)
            else -> null
        }
    }

    // Child boundaries lie halfway between the end of one child and the start of the next.
    open fun hitTest(local: PointF, allowOutside: Boolean, unrestricted: Boolean): CursorPointer? {
        if (container == null) {
            return null
        }

        // Unless allowOutside is set, points beyond either edge by more than the corner radius in
        // pixels miss the node.
        val marginPx = ThemeRegistry.instance.dpToPx(UiDefaults.getCornerRadius())
        if (!allowOutside && (local.x < -marginPx || local.x > size.x + marginPx)) {
            return null
        }

        val childCount = container!!.getChildCount()
        var start = Float.NEGATIVE_INFINITY
        // With a start position, points left of half the first child's x map to the first
        // position; with no children the split is at size.x / 2, or nothing splits when there is
        // no end position.
        if (container!!.hasStartPosition()) {
            if (childCount > 0) {
                if (container!!.getChildAt(0).getPayload() as FormulaNode? != null) {
                    start = (container!!.getChildAt(0).getPayload() as FormulaNode).position.x / 2
                }
            } else {
                start = if (!container!!.hasEndPosition()) Float.POSITIVE_INFINITY else size.x / 2
            }

            if (local.x < start) {
                return container!!.findFirstPosition()
            }
        }

        for (index in 0 until childCount) {
            val child = container!!.getChildAt(index)
            // Skipping a child leaves start unchanged, so the next child's range begins at the
            // last boundary reached.
            if (!unrestricted && child.isEditable()) {
                continue
            }

            val current = child.getPayload() as FormulaNode?
            val end = if (index < childCount - 1 && (allowOutside || !isHiddenAt(index + 1))) {
                val next = container!!.getChildAt(index + 1).getPayload() as FormulaNode?
                if (current != null && next != null) {
                    (current.position.x + current.size.x + next.position.x) / 2
                } else {
                    start
                }
            } else if (current != null) {
                if (container!!.hasEndPosition()) (current.position.x + current.size.x + size.x) / 2 else Float.POSITIVE_INFINITY
            } else {
                start
            }

            if (local.x >= start && local.x < end) {
                return current!!.hitTest(PointF(local.x - current.position.x, local.y - current.position.y), allowOutside, unrestricted)
            }
            start = end
        }

        // Points past the last boundary map to the last position, capped at the width plus margin
        // unless allowOutside is set.
        if (container!!.hasEndPosition()) {
            val rightBoundary = if (allowOutside) Float.MAX_VALUE else size.x + ThemeRegistry.instance.dpToPx(UiDefaults.getCornerRadius())
            if (local.x >= start && local.x <= rightBoundary) {
                return container!!.findLastPosition()
            }
        }

        return null
    }

    /**
     * Property cells show the note, or else the unit, of a known property, then a name-table
     * entry, then the raw label; other types are looked up as messages keyed by the enum name.
     */
    open fun formatValue(cell: AxisConfig, large: Boolean): String {
        return if (cell.getType() == ActionType2.PROPERTY) {
            val label = if (PropertyEntry.isKnownProperty(cell.getLabel())) {
                val unit = PhysicalConstantsTable.findProperty(cell.getLabel())!!
                unit.note ?: unit.unit
            } else if (NameTable.containsKey(cell.getLabel())) {
                NameTable.lookup(cell.getLabel()!!)
            } else {
                cell.getLabel()
            }
            "" + label
        } else {
            var key: String? = cell.getType()!!.name
            if (cell.getType() == ActionType2.UNIT) {
                key += if (AppSettings.isShortFormat()) LineInfo.decode("") else RecognizeImageResult.decode("")
            } else if (cell.getType() == ActionType2.PROPERTY) {
                key = cell.getLabel()
            }
            Messages.getMessage("" + key)
        }
    }

    /**
     * The flags are checked in order, so the first true one wins, and left is used only when all
     * three are false.
     */
    fun chooseLabel(left: String?, hasLower: Boolean, hasDiv: Boolean, hasOverflow: Boolean): String {
        return when {
            hasLower -> ""
            hasDiv -> ""
            hasOverflow -> ""
            left != null -> left
            document.isShadow() -> ""
            else -> ""
        }
    }

    fun setBaseline(baseline: Float) {
        this.baseline = baseline
    }

    /**
     * The pointer's node is first made the only selected node, then its cursor is moved to the
     * pointer's position.
     */
    fun invalidateRange(pointer: CursorPointer) {
        pointer.getNode().selectOnlyThis()
        pointer.getNode().setCursor(pointer.pos)
    }

    /**
     * The weight is the font size, cut by 10% when shouldShrink holds, so font size 40 gives 36;
     * the cached format is rebuilt only when missing or when the weight changes.
     */
    fun ensureCache(cell: AxisConfig) {
        val compactMode = shouldShrink(cell)
        var weight: Float = getFontSize()
        if (compactMode) {
            weight *= 0.9f
        }

        if (cell.getFormat() == null || cell.getWeight() != weight) {
            val metrics = getFontSpec()!!
            // The text size is truncated to an integer, e.g. theme scale 1.25 times weight 36
            // gives 45.
            val textSize = (metrics.getScale() * weight).toInt()
            cell.setFormat(
                FormatSpec(
                    document.getAlignment(), formatValue(cell, compactMode), metrics.getText(), metrics.getText(),
                    metrics.getText(), textSize.toFloat(), "", null, metrics.getLines()
                )
            )
            cell.setWeight(weight)
        }
        // A format that measures zero width is cleared.
        if (cell.getFormat()!!.getWidth() == 0f) {
            cell.getFormat()!!.clear()
        }
    }

    /**
     * width is the reference-matched width times factor, and ratio compares it with this node's
     * text size; e.g. 60 over 30 gives a scale factor of 2. An existing format is reused, with
     * tone set as its text.
     */
    fun applyFormat(format: FormatSpec?, text: String?, reference: FormulaNode?, tone: String, factor: Float = 1f): FormatSpec {
        val width = measureRatio(reference) * factor
        val ratio = width / getTextWidth()
        val result = if (format == null) {
            createFormat(text!!, tone, factor)
        } else {
            format.setText(tone)
            format
        }
        result.setTargetWidth(width)
        result.setScaleFactor(ratio)
        return result
    }

    fun createFormat(text: String, tone: String, factor: Float): FormatSpec {
        val metrics = getFontSpec()
        val fontSize = getFontSize()
        val textSize = (metrics!!.getScale() * fontSize * factor).toInt()
        return FormatSpec(
            document.getAlignment(), text, metrics.getText(), metrics.getText(),
            metrics.getText(), textSize.toFloat(), tone, null, metrics.getLines()
        )
    }

    /**
     * This changes the colour of the shared paint, which later draws then inherit.
     */
    fun drawTextLine(canvas: Canvas, x: Float, text: String?, toneKey: String?) {
        val color = resolveColor(toneKey)
        paint!!.setColor(color)
        canvas.drawText(text!!, x, baseline, paint!!)
    }

    fun setParent(parent: FormulaNode?) {
        this.parent = parent
    }

    fun getContext(): FormatSettings = document

    fun setContext(document: FormatSettings) {
        this.document = document
    }

    fun getRoot(): FormulaNode {
        var current = this
        while (current.parent != null) {
            current = current.parent!!
        }
        return current
    }

    fun getFontSpec(): TextMetrics? = ThemeRegistry.instance.getTheme(document.getAlignment())!!
        .getStyleFor(if (document.isVisible()) "" else "", AppSettings.getCalcState())

    /**
     * Example: max scale 40, node scale 0.75 and document scale 1 give 30.
     */
    fun getFontSize(): Float = ThemeRegistry.instance.getMaxScale(document.getAlignment()) * getScale() * document.getScale()

    fun getBaseline(): Float = baseline

    fun getContainer(): TreeNode? = container

    fun getSmallPaint(): Paint? = smallPaint

    fun setContainer(container: TreeNode?) {
        this.container = container
    }

    /**
     * The existing Paint is reused rather than replaced; smallPaint is a separate copy, so only
     * updateSmallPaint refreshes it.
     */
    open fun initPaint() {
        val metrics = getFontSpec()!!
        val color = resolveColor("")
        val typeface = Typeface.create(metrics.getText(), metrics.getLines())
        if (paint == null) {
            paint = Paint()
        }
        val size = getFontSize() * metrics.getScale()
        paint!!.setTypeface(typeface)
        paint!!.setTextSize(size)
        paint!!.setAntiAlias(true)
        paint!!.setColor(color)
    }

    /**
     * True only when the document has an overflow kind, a container exists, the container is
     * removable if canRemove asks for it, and the container's kind is not NONE and equals that
     * overflow.
     */
    fun isActiveType(canRemove: Boolean): Boolean {
        if (document.getOverflow() == null) {
            return false
        }
        if (container == null) {
            return false
        }
        if (canRemove && !container!!.isRemovable()) {
            return false
        }
        return !(container!!.getKind() == ErrorCode.NONE || container!!.getKind() != document.getOverflow())
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    open fun onLongPress(local: PointF, session: CalculatorSession): Boolean = false

    /** Draws the element the same way as [drawSelection]. */
    open fun drawIfVisible(canvas: Canvas) {
        drawSelection(canvas)
    }

    /** Draws the selection background when the selected range covers this element. */
    open fun drawSelection(canvas: Canvas) {
        // The selection comes from the START and END marks on the container tree's root; with no
        // start mark nothing is drawn.
        if (container == null) {
            return
        }

        val root: TreeNode = container!!.getRoot()
        val start = root.findMark(ArgKey.START) ?: return
        val end = root.findMark(ArgKey.END)

        val nodeStartsBeforeEnd = container!!.containsStartPosition(start)
        val nodeEndsAfterStart = container!!.containsEndPosition(end!!)

        // The background is drawn when the selection crosses this container's start and the end
        // mark reaches its last position, or when it crosses its end and the start mark lies at or
        // before its first position.
        if ((nodeStartsBeforeEnd && ExpressionSimplifier2.getCellRules().compare(end, container!!.findLastPosition()!!) >= 0) ||
            (nodeEndsAfterStart && ExpressionSimplifier2.getCellRules().compare(start, container!!.findFirstPosition()!!) <= 0)
        ) {
            drawBackground(canvas)
        }
    }

    open fun handleHit(voice: PointF, session: CalculatorSession): Boolean = false

    /**
     * Taps ignore points beyond the margin but may land in editable children.
     */
    fun handleTap(pointer: PointF) {
        val pointer2 = hitTest(pointer, false, true)
        if (pointer2 == null) {
            return
        }
        invalidateRange(pointer2)
    }

    /** Fills the element (or the given part of it) with the selection colour. */
    fun drawHighlight(canvas: Canvas, rect: RectF? = null) {
        drawBackground(canvas, rect)
    }

    /** The font size of the element (see [getFontSize]). */
    val fontSize: Float
        @JvmName("fontSizeValue") get() = getFontSize()

    /** The document settings the element belongs to. */
    fun getOwner(): FormatSettings = document

    /** A colour of the formula's theme. */
    fun getThemeColor(toneKey: String?): Int = resolveColor(toneKey)

    /** Text placed and sized against [reference]; same as [applyFormat]. */
    fun bindText(existing: FormatSpec?, arg: String?, group: FormulaNode?, text: String, factor: Float = 1f): FormatSpec =
        applyFormat(existing, arg, group, text, factor)

    /**
     * A new fill Paint is made on each call; without a rect the whole node box is filled.
     */
    open fun drawBackground(canvas: Canvas, rect: RectF? = null) {
        val fillColor = resolveColor("")
        val fillPaint = Paint()
        fillPaint.setStyle(Paint.Style.FILL)
        fillPaint.setColor(fillColor)

        val bounds = if (rect != null) rect else RectF(0f, 0f, size.x, size.y)
        canvas.drawRect(bounds, fillPaint)
    }

    /**
     * NaN coordinates fall back to 0 for x (plus the y argument) and to the baseline for the top,
     * which is then lowered by the format's ascent; cells wholly outside the clip are skipped.
     */
    fun drawCell(canvas: Canvas, cell: AxisConfig, shadow: String? = null, y: Float = 0f) {
        ensureCache(cell)
        val right = (if (cell.getMaxValue().isNaN()) 0f else cell.getMaxValue()) + y
        val top = if (cell.getMinValue().isNaN()) baseline else cell.getMinValue()
        val _top = top + -cell.getFormat()!!.getAscent()
        val clip = canvas.getClipBounds()
        if (right >= clip.right || right + cell.getFormat()!!.getWidth() <= clip.left || _top >= clip.bottom || _top + cell.getFormat()!!.getHeight() <= clip.top) {
            return
        }
        cell.getFormat()!!.setText(shadow)
        cell.getFormat()!!.draw(canvas, right, _top)
    }

    open fun shouldShrink(cell: AxisConfig): Boolean = false

    /**
     * The copy of paint is made only once; later calls just reset its text size to 90% of the
     * current paint's.
     */
    open fun updateSmallPaint() {
        if (smallPaint == null) {
            smallPaint = Paint(paint)
        }
        smallPaint!!.setTextSize(paint!!.getTextSize() * 0.9f)
    }

    /**
     * This gives the same value that initPaint sets as the text size.
     */
    fun getTextWidth(): Float {
        val metrics = getFontSpec()
        return getFontSize() * metrics!!.getScale()
    }

    fun getSize(): PointF = size

    /**
     * A tinted copy is returned only when the key resolves to a colour; otherwise the base paint
     * itself comes back unchanged.
     */
    fun tintPaint(basePaint: Paint, toneKey: String?): Paint {
        if (toneKey != null) {
            var color = ThemeRegistry.instance.getTheme(document.getAlignment())!!.getIntegerValue(toneKey)
            if (color != null) {
                val tintedPaint = Paint(basePaint)
                tintedPaint.setColor(color)
                return tintedPaint
            }
        }
        return basePaint
    }

    /**
     * The canvas is already translated to the payload, so the clip is compared against 0 to the
     * payload's size; drawing goes background, selection, then content.
     */
    fun drawChild(canvas: Canvas, payload: FormulaNode, cursor: String?) {
        val clipBounds = canvas.getClipBounds()
        if (clipBounds.right <= 0 || payload.size.x <= clipBounds.left) {
            return
        }
        if (clipBounds.bottom <= 0 || payload.size.y <= clipBounds.top) {
            return
        }
        if (payload.isContainerActive()) {
            payload.drawBackground(canvas)
        }
        if (payload.checkContainer(false)) {
            payload.drawIfVisible(canvas)
        }
        payload.drawContent(canvas, cursor)
    }

    abstract fun onLayout()

    /**
     * save and restore keep this translation from carrying over to sibling draws.
     */
    fun drawChildAt(canvas: Canvas, child: FormulaNode, cursor: String?) {
        canvas.save()
        val position = child.position
        canvas.translate(position.x, position.y)
        drawChild(canvas, child, cursor)
        canvas.restore()
    }

    // Converts a point given in the child's coordinates into this node's coordinates.
    fun toLocal(position: PointF, child: FormulaNode): PointF {
        // Both walks include their own node's position; e.g. a child at x 5 inside this node at x
        // 10 maps child point (1, 1) to absolute (16, 1), minus origin (10, 0), giving (6, 1).
        var position = PointF(position.x, position.y)
        var current: FormulaNode? = child
        while (current != null) {
            position.offset(current.position.x, current.position.y)
            current = current.parent
        }

        var localOrigin = PointF(0f, 0f)
        current = this
        while (current != null) {
            localOrigin.offset(current.position.x, current.position.y)
            current = current.parent
        }

        return PointF(position.x - localOrigin.x, position.y - localOrigin.y)
    }

    abstract fun drawContent(canvas: Canvas, cursor: String?)
}
