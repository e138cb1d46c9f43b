/*
 * Lays out child slots left to right: first a cell measured from layoutConfig, then the prefix
 * label, then the children with getSeparator glyphs between them, then the suffix label. onLayout
 * computes the sizes, the baseline and each child's position. drawContent reuses those positions,
 * so layout must run before drawing. Null slots take no width but still get a separator after
 * them. When isContainerActive is true the last slot is left out of both passes and the suffix
 * label is skipped. Style and text are both stored in layoutConfig, which is created on demand.
 */
package android.core

import android.graphics.Canvas
import android.graphics.RectF
import kotlin.math.max

/**
 * Container laying out children in a single row with separators between
 * them.
 */
open class RowBox(document: NameStrings) : FormulaNode(document) {

    /** Layout/format configuration. */
    var layoutConfig: AxisConfig? = null

    /** Optional prefix/suffix labels. */
    var prefixLabel: FormatSpec? = null
    /**
     * Drawn after the last drawn child, and only while isContainerActive is false.
     */
    var suffixLabel: FormatSpec? = null

    /** X position after the layout cell, where the prefix label is drawn. */
    var contentStartX: Float = 0f

    /** Ordered children; entries may be null. */
    private val children = mutableListOf<FormulaNode?>()

    /**
     * Creates prefix/suffix labels sized against the tallest child.
     */
    private fun layoutLabels(colorId: String = "") {
        // The tallest child is chosen by size.y, and on a tie the earlier one wins. Example:
        // heights [12, 20, 20] pick the second child. If every slot is null or has zero height,
        // tallest stays null.
        var tallest: FormulaNode? = null
        var maxHeight = 0f
        for (child in children) {
            if (child != null && child.size.y > maxHeight) {
                maxHeight = child.size.y
                tallest = child
            }
        }
        // Both labels are rebuilt on each call. onLayout calls this with the default colour, and
        // drawContent calls it with the chosen colour.
        prefixLabel = bindText(prefixLabel, "", tallest, colorId)
        suffixLabel = bindText(suffixLabel, "", tallest, colorId)
    }

    /** Total number of child slots, including null ones. */
    fun getChildCount(): Int = children.size

    override fun onLayout() {
        initPaint()
        // The size and baseline are reset so that repeated layouts do not accumulate.
        size.x = 0f
        size.y = 0f
        baseline = 0f

        var effectiveCount = children.size
        if (isContainerActive()) effectiveCount--

        for (i in 0 until effectiveCount) {
            val child = children[i] ?: continue
            // Each child inherits this row's scale before its own layout, so their baselines are
            // comparable.
            child.scale = scale
            child.onLayout()
            baseline = max(baseline, child.baseline)
        }
        // The row baseline is the largest child baseline, but never less than this node's ascent.
        baseline = max(baseline, getAscent())

        // layoutConfig must be non-null here. The cell is measured with maxValue 0 and minValue
        // set to the baseline.
        layoutConfig!!.maxValue = 0f
        layoutConfig!!.minValue = baseline
        size.x += measureWidth(layoutConfig!!)
        // drawContent draws the prefix label at this x.
        contentStartX = size.x
        DebugChecks.instance.check(effectiveCount > 0)
        layoutLabels()
        prefixLabel!!.updateLayout()
        suffixLabel!!.updateLayout()
        size.x += prefixLabel!!.getWidth()

        for (i in 0 until effectiveCount) {
            // Example: three slots of widths 10, 20 and 30 with separators 2 wide, starting at x0,
            // are placed at x0, x0+12 and x0+34, and the row ends at x0+64.
            val separatorWidth = measureText(getSeparator(i))
            val child = children[i]
            if (child != null) {
                // The y offset aligns each child's baseline with the row's baseline. A child with
                // baseline 8 in a row with baseline 12 sits at y 4.
                child.setPosition(size.x, baseline - child.baseline)
                size.x += child.size.x
                size.y = max(size.y, child.position.y + child.size.y)
            }
            // A null slot still gets a separator after it, unless it is the last counted slot.
            if (i < effectiveCount - 1) size.x += separatorWidth
        }
        val ctr = container as ContainerNode
        // The suffix is added under the same condition drawContent uses to draw it.
        if (!isContainerActive()) size.x += suffixLabel!!.getWidth()
        // The height always reaches at least the descent below the baseline.
        size.y = max(size.y, baseline + getDescent())
    }

    fun setChild(i: Int, child: FormulaNode?) {
        // The index must already exist. The old child is detached before the new one is attached.
        children[i]?.setParent(null)
        children[i] = child
        child?.setParent(this)
    }

    override fun formatValue(config: AxisConfig, singleLine: Boolean): String {
        return super.formatValue(config, singleLine) + ""
    }

    /**
     * True when the last child slot is left out of layout and drawing.
     */
    fun isContainerActive(): Boolean {
        // Returns false when the style is not set. Returns true when the container is neither
        // active nor joinable and the last child is a LabelView. Otherwise the result is true only
        // when the resolved flag is exactly false; a null flag gives false.
        if (!style.isSet) return false
        val ctr = container!!
        if (!ctr.isActive && !ctr.isJoinable() && children.size > 0 &&
            children.last() is LabelView
        ) return true
        val flag = EditOperations.instance.resolveFlag(container!!, Mode.DEFAULT)
        return flag != null && !flag
    }

    /** Removes the child at the given index. */
    fun removeChild(i: Int) {
        children.removeAt(i)
    }

    /** Returns the child node at an index, which may be null. */
    fun getChild(i: Int): FormulaNode? = children[i]

    /** Formatting style from the layout configuration, or the default when none is set. */
    var style: ActionType2
        get() {
            // Requires getType to be non-null whenever a config exists.
            val config = layoutConfig ?: return ActionType2.DEFAULT
            return config.getType()!!
        }
        set(value) {
            // Creates the config on first use and clears its format along with the new type.
            if (layoutConfig == null) layoutConfig = AxisConfig(this)
            layoutConfig!!.setType(value)
            layoutConfig!!.format = null
        }

    /** Inserts a child node at an index and wires its parent. */
    fun addChild(i: Int, child: FormulaNode?) {
        // Later slots shift one index to the right.
        children.add(i, child)
        child?.setParent(this)
    }

    override fun getBounds(): RectF? {
        if (paint == null) initPaint()
        // Example: with minWidth 1, a margin of 4 and size.x 50, cursor 1 gives the span x 54 to
        // 58 and cursor 0 gives the span -8 to -4. Any other cursor value gives null.
        when (container!!.cursor) {
            1 -> {
                val margin = measureTextWidth(paint!!)
                val settings = LayoutSettings.instance
                return RectF(size.x + settings.minWidth * margin, 0f,
                    size.x + (1 + settings.minWidth) * margin, size.y)
            }
            0 -> {
                val margin = measureTextWidth(paint!!)
                val settings = LayoutSettings.instance
                return RectF((-1 - settings.minWidth) * margin, 0f,
                    -settings.minWidth * margin, size.y)
            }
            else -> return null
        }
    }

    /** Separator glyph placed between children. */
    fun getSeparator(i: Int): String {
        // The WRAP style is checked only for the separators after slots 1 and 3.
        return if (style == ActionType2.WRAP && (i == 1 || i == 3)) "" else ""
    }

    fun setText(text: String) {
        // Creates the config on demand, stores the label and clears the format.
        if (layoutConfig == null) layoutConfig = AxisConfig(this)
        layoutConfig!!.label = text
        layoutConfig!!.format = null
    }

    override fun drawContent(canvas: Canvas, colorId: String?) {
        val ctr = container as ContainerNode
        val joinable = ctr.isJoinable()
        // Children and separators use the chosen colour. The cell and the labels use
        // chosenJoinable, which also accounts for whether the container is joinable.
        val chosen = chooseLabel(colorId, isActiveType(true), false, isSelected())
        val chosenJoinable = chooseLabel(chosen, isActiveType(true), joinable, isSelected())

        layoutLabels(chosenJoinable)
        drawCell(canvas, layoutConfig!!, chosenJoinable)
        prefixLabel!!.draw(canvas, contentStartX, 0f)

        var effectiveCount = children.size
        if (isContainerActive()) effectiveCount--

        var accumX = 0f
        for (i in 0 until effectiveCount) {
            val child = children[i]
            if (child != null) {
                canvas.save()
                canvas.translate(child.position.x, child.position.y)
                drawChild(canvas, child, chosen)
                canvas.restore()
                accumX = child.position.x + child.size.x
            }
            if (i < effectiveCount - 1) {
                drawTextLine(canvas, accumX, getSeparator(i), chosen)
            }
        }
        val ctr2 = container
        if (ctr2 is ContainerNode && !isContainerActive()) {
            // The suffix is drawn at the right edge of the last drawn child rather than at size.x.
            suffixLabel!!.draw(canvas, accumX, 0f)
        }
    }

    companion object {

    }
}
