/*
 * Lays out and draws a cell column that can carry a base child. When the container needs
 * parentheses, the base is wrapped in left and right symbols. Layout widens the block by the base
 * plus two symbol widths. It takes the larger of the column and base baselines and places the base
 * after the column, or at the start when aligned to the end. Drawing paints the symbols, then the
 * base in its own translated coordinates, then the column cell. An axis config must be set through
 * setActionType before layout or drawing.
 */
package android.core

import android.graphics.Canvas

/**
 * Block value (can have base etc.).
 */
class ValueBlock(cfg: FormatSettings) : LayoutElement(cfg) {
    // parent2 (base)
    var parent2: LayoutElement? = null
        set(value) {
            // The old base is detached before the new one is attached, so a base has this block as
            // parent only while it is assigned.
            if (field != null) field!!.setParent(null)
            field = value
            if (value != null) value.setParent(this)
        }

    // Metainformace o sloupci
    var layoutInfo: AxisConfig? = null
    private var alignEnd = false
    private var leftSymbol: FormatSpec? = null
    private var rightSymbol: FormatSpec? = null
    fun setActionType(type: ActionType2?) {
        // The axis config is created on first use, and every new action type resets its format to
        // null.
        if (layoutInfo == null) layoutInfo = AxisConfig(this)
        layoutInfo!!.setType(type)
        layoutInfo!!.setFormat(null)
    }

    fun setAlignEnd(value: Boolean) {
        alignEnd = value
    }

    @Override
    override fun onLayout() {
        initPaint()

        // The column width needs an existing axis config, so onLayout fails if setActionType was
        // never called.
        val x: Float = measureWidth(layoutInfo!!)
        size.x = x
        val columnBaseline: Float = getAscent()
        // Base vypadá jako součást této buňky
        // To co je v base, posunu
        var childBaseline = 0f
        var childHeight = 0f
        var left = 0f
        if (parent2 != null) {
            parent2!!.setScale(scale)
            parent2!!.onLayout()
            if (hasExpression()) {
                updateLabels()
                // The symbols are bound first and then prepared, so their widths are current
                // before they are read.
                leftSymbol!!.prepare()
                rightSymbol!!.prepare()
                left = leftSymbol!!.getWidth()
            }
            // Two symbol widths are added because one symbol sits on each side: a column of 20, a
            // base of 30 and symbols of 5 give a width of 60.
            size.x += parent2!!.getSize().x + 2 * left
            childBaseline = parent2!!.getBaseline()
            childHeight = parent2!!.getSize().y
        }
        // The block baseline is the larger of the two, so neither part rises above the top: a
        // column ascent of 12 and a base baseline of 18 give 18.
        baseline = Math.max(childBaseline, columnBaseline)
        val columnSize: Float = getBaseline() + getDescent()
        // Back-align base
        if (parent2 != null) {
            // When not aligned to the end, the base sits after the column (x = 20 + 5 = 25 above).
            // When aligned to the end, it starts at the symbol width alone (x = 5).
            val xShift: Float = if (alignEnd) 0f else x
            // The base is shifted down by the baseline difference: a block baseline of 18 and a
            // base baseline of 12 put the base at y = 6.
            parent2!!.setPosition(xShift + left, getBaseline() - parent2!!.getBaseline())
        }
        // Absolutni pozice a rozmer sloupce. Sloupec muze byt mensi nez base.
        layoutInfo!!.setMaxValue(if (alignEnd) parent2!!.getSize().x + 2 * left else 0f)
        layoutInfo!!.setMinValue(getBaseline())
        // The height covers whichever is taller, the base or the column's ascent plus descent.
        size.y = Math.max(childHeight, columnSize)
    }

    @Override
    override fun drawContent(canvas: Canvas, borderColor: String?) {
        initPaint()
        val active: Boolean = isActiveType(true)
        // The base is drawn in a colour chosen from the border colour and the active and selected
        // states.
        val childColor: String? = chooseLabel(borderColor, active, false, isSelected())
        val box: TreeNode? = getContainer()
        // The symbols and cell use a second choice that also depends on whether the container is
        // joinable, so getContainer must not be null here.
        val chosenColor: String? = chooseLabel(childColor, active, box!!.isJoinable(), isSelected())
        if (parent2 != null) {
            if (hasExpression()) {
                updateLabels(chosenColor)
                val left: FormatSpec = leftSymbol!!
                val leftLabelX: Float = parent2!!.getPosition().x - left.getWidth()
                val leftLabelY: Float = (parent2!!.getPosition().y + parent2!!.getSize().y - left.getHeight()) / 2f
                left.draw(canvas, leftLabelX, leftLabelY)
                val right: FormatSpec = rightSymbol!!
                val rightLabelX: Float = parent2!!.getPosition().x + parent2!!.getSize().x
                val rightLabelY: Float = (parent2!!.getPosition().y + parent2!!.getSize().y - right.getHeight()) / 2f
                right.draw(canvas, rightLabelX, rightLabelY)
            }
            // Saving and restoring the canvas keeps the base's translation from shifting the cell
            // drawn afterwards.
            canvas.save()
            canvas.translate(parent2!!.getPosition().x, parent2!!.getPosition().y)
            drawChild(canvas, parent2!!, childColor)
            canvas.restore()
        }
        drawCell(canvas, layoutInfo!!, chosenColor)
    }

    private fun updateLabels(color: String? = "") {
        // A null colour is replaced by the same default that onLayout uses, so the rebinds in
        // layout and drawing agree.
        leftSymbol = bindText(leftSymbol, "", parent2, color ?: "")
        rightSymbol = bindText(rightSymbol, "", parent2, color ?: "")
    }

    fun hasExpression(): Boolean {
        if (getContainer() == null) return false
        // Whether the symbols appear depends on the parser's parenthesis rule, and the container
        // must be a ContainerNode for the cast to succeed.
        return ExpressionParser2.getInstance()!!.needsParens(getContainer() as ContainerNode)
    }
}
