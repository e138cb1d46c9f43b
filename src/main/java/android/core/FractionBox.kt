/*
 * Lays out and draws a formula box with an optional numerator child shown at reduced scale after a
 * rule, and an optional denominator child placed between two text renderers. onLayout has to run
 * before drawContent, since drawing reads the child positions and sizes it sets, and setRuleStyle
 * has to be called first because ruleStyle is dereferenced without a check. updateTexts rebuilds
 * the text renderers during both layout and drawing. The setters re-parent children so each child
 * points back to this box.
 */
package android.core

import android.graphics.Canvas

class FractionBox(nameStrings: NameStrings) : FormulaNode(nameStrings) {

    companion object {}

    private var numeratorText: TextLayoutRenderer? = null
    private var denominatorText: TextLayoutRenderer? = null
    private var ruleStyle: AxisConfig? = null

    private var numerator: FormulaNode? = null
    private var denominator: FormulaNode? = null

    /**
     * Rebuilds both renderers from their previous instances; layout passes the default empty text,
     * drawing passes the chosen label.
     */
    private fun updateTexts(text: String = "") {
        val newNum = bindText(
            existing = numeratorText, arg = "", group = denominator,
            text = text
        )
        val newDen = bindText(
            existing = denominatorText, arg = "", group = denominator,
            text = text
        )
        numeratorText   = newNum
        denominatorText = newDen
    }

    override fun onLayout() {
        initPaint()

        val ascent = getAscent()

        ruleStyle!!.setMaxValue(0f)
        // Width starts as the rule's measured width; the child widths are then added to it.
        getSize().x = measureWidth(ruleStyle!!)

        val origX: Float
        val origY: Float

        if (numerator != null) {
            // The numerator is laid out at three quarters of this box's scale, e.g. scale 1.0
            // gives 0.75.
            numerator!!.setScale(getScale() * 0.75f)
            numerator!!.onLayout()
            val ns = numerator!!.getSize()
            origX = getSize().x
            getSize().x += ns.x
            origY = ns.y
        } else {
            origX = 0f
            origY = 0f
        }

        val denX: Float
        val denY: Float
        val descent: Float

        if (denominator != null) {
            denominator!!.setScale(getScale())
            denominator!!.onLayout()
            updateTexts()
            numeratorText!!.measure()
            denominatorText!!.measure()
            val textWidth = numeratorText!!.getWidth()
            val ds = denominator!!.getSize()
            // The denominator starts one text width past the current width, and the total adds the
            // denominator and a second text width, e.g. width 10, text 2, denominator 5 gives denX
            // 12 and width 19.
            denX = getSize().x + textWidth
            getSize().x = denX + ds.x + textWidth
            descent = denominator!!.getBaseline()
            denY = ds.y
        } else {
            descent = 0f
            denX = 0f
            denY = 0f
        }

        setBaseline(maxOf(ascent, descent))
        ruleStyle!!.setMinValue(getBaseline())

        val base = getBaseline() + getDescent()

        var numOffsetY = 0f
        if (numerator != null) {
            // The numerator is raised by 65% of its own baseline, e.g. box baseline 20 and child
            // baseline 10 give y 13.5.
            val newOffsetY = getBaseline() - numerator!!.getBaseline() * 0.65f
            numerator!!.setPosition(origX, newOffsetY)
            numOffsetY = newOffsetY
        }

        var offsetY = 0f
        if (denominator != null) {
            val newOffsetY = getBaseline() - denominator!!.getBaseline()
            denominator!!.setPosition(denX, newOffsetY)
            offsetY = newOffsetY
        }

        // Height covers the box's baseline plus descent and the lower edge of whichever child
        // reaches furthest down.
        val mathHeight = maxOf(base, maxOf(numOffsetY + origY, offsetY + denY))
        getSize().y = mathHeight
    }

    fun setNumerator(node: FormulaNode?) {
        // Detaches the previous child before attaching the new one; passing null just clears it.
        numerator?.setParent(null)
        numerator = node
        node?.setParent(this)
    }

    fun isContainerActive(): FormulaNode? = denominator

    fun setRuleStyle(flag: Flag) {
        if (ruleStyle == null) ruleStyle = AxisConfig(this)
        ruleStyle!!.setType(flag)
        ruleStyle!!.setFormat(null)
    }

    override fun drawContent(canvas: Canvas, text: String?) {
        val container = getContainer() as ContainerNode
        val label     = chooseLabel(
            left        = text,
            hasLower    = isActiveType(true),
            hasDiv      = container.isJoinable(),
            hasOverflow = isSelected()
        )

        drawCell(canvas = canvas, cell = ruleStyle!!, shadow = label)

        var numWidth = 0f
        numerator?.let { num ->
            canvas.save()
            canvas.translate(num.getPosition().x, num.getPosition().y)
            drawChild(canvas, num, label)
            canvas.restore()
            // The numerator's right edge is where the first text renderer is drawn.
            numWidth = num.getPosition().x + num.getSize().x
        }

        if (denominator != null) {
            updateTexts(label)
            numeratorText!!.draw(canvas, numWidth, 0f)
            denominatorText!!.draw(
                canvas,
                denominator!!.getPosition().x + denominator!!.getSize().x,
                0f
            )

            canvas.save()
            canvas.translate(denominator!!.getPosition().x, denominator!!.getPosition().y)
            drawChild(canvas, denominator!!, text)
            canvas.restore()
        }
    }

    fun getNumerator(): FormulaNode?       = numerator
    fun setDenominator(node: FormulaNode?) {
        denominator?.setParent(null)
        denominator = node
        node?.setParent(this)
    }
}
