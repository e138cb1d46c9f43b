/*
 * Lays out and draws a formula node built from a required primary child, an optional smaller
 * secondary child to its right and, when the enclosing placeholder needs parentheses, two text
 * labels around the primary. onLayout sets each child's scale and position, then the block's
 * baseline and size, and records showCount. drawContent relies on that flag and on those
 * positions, so layout must run before drawing.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

class LabeledBlock(settings: FormatSettings) : FormulaNode(settings) {
    /**
     * Replacing the child first detaches the old one by clearing its parent, then attaches the new
     * one to this block; assigning null only detaches.
     */
    var primary: FormulaNode? = null
        set(value) {
            field?.setParent(null)
            field = value
            if (field != null) {
                field!!.setParent(this)
            }
        }
    var primaryText: TextLayoutRenderer? = null
    var secondary: FormulaNode? = null
        get() = field
        set(value) {
            field?.setParent(null)
            field = value
            if (field != null) {
                field!!.setParent(this)
            }
        }
    var label: TextLayoutRenderer? = null
    /**
     * Set by each layout from isCounted and read again at draw time.
     */
    var showCount: Boolean = false

    override fun onLayout() {
        initPaint()
        primary!!.setScale(getScale())
        primary!!.onLayout()
        val baseline: Float = primary!!.getBaseline()
        val x: Float = primary!!.getSize().x
        var labelWidth: Float = 0f
        showCount = isCounted()
        if (showCount) {
            updateLabels()
            label!!.measure()
            primaryText!!.measure()
            labelWidth = label!!.getWidth()
        }
        if (secondary == null) {
            primary!!.setPosition(labelWidth, 0f)
            setBaseline(baseline)
            val size: PointF = getSize()
            // The label width is reserved on both sides: the label is drawn at x 0 and primaryText
            // right after the primary.
            size.x = (2 * labelWidth) + x
            val sizeAgain: PointF = getSize()
            sizeAgain.y = primary!!.getSize().y
            return
        }
        val paint: Paint = getPaint()!!
        val gap: Float = 0.2f * paint.measureText(" ")
        secondary!!.setScale(0.75f * getScale())
        secondary!!.onLayout()
        val secondaryBaseline: Float = secondary!!.getBaseline()
        // The secondary's baseline is aligned with half the primary's baseline. Example: a
        // baseline of 20 gives 10; a secondary baseline of 6 keeps the primary at the top and
        // moves the secondary down by 4, while a secondary baseline of 14 instead moves the
        // primary and the block baseline down by 4.
        val halfBaseline: Float = 0.5f * baseline
        if (halfBaseline > secondaryBaseline) {
            primary!!.setPosition(labelWidth, 0f)
            setBaseline(baseline)
            getSize().y = Math.max(primary!!.getSize().y, (secondary!!.getSize().y - secondaryBaseline) + halfBaseline)
        } else {
            primary!!.setPosition(labelWidth, secondaryBaseline - halfBaseline)
            setBaseline(baseline + secondaryBaseline - halfBaseline)
            getSize().y = Math.max(primary!!.getSize().y + secondaryBaseline - halfBaseline, secondary!!.getSize().y)
        }
        val secondaryNode: FormulaNode = secondary!!
        val secondaryX: Float = (2 * labelWidth) + x + gap
        secondaryNode.setPosition(secondaryX, Math.max(0f, halfBaseline - secondaryBaseline))
        val size: PointF = getSize()
        size.x = secondaryX + secondary!!.getSize().x
    }

    private fun updateLabels(str: String = "") {
        this.label = bindText(this.label, "", this.primary, str)
        this.primaryText = bindText(this.primaryText, "", this.primary, str)
    }

    override fun drawContent(canvas: Canvas, s: String?) {
        drawChildAt(canvas, primary!!, s)
        // The label text is chosen on every draw and rebound into both texts; the label is then
        // centred vertically on the primary.
        val chooseLabel: String = chooseLabel(s, isActiveType(true), getContainer()!!.isJoinable() && this.showCount, isSelected())
        if (this.showCount) {
            updateLabels(chooseLabel)
            val y: Float = primary!!.getPosition().y
            val height: Float = primary!!.getSize().y
            val textY: Float = ((height - label!!.getHeight()) / 2) + y
            label!!.draw(canvas, 0f, textY)
            primaryText!!.draw(canvas, primary!!.getPosition().x + primary!!.getSize().x, textY)
        }
        if (secondary != null) {
            drawChildAt(canvas, secondary!!, chooseLabel)
        }
    }

    fun isCounted(): Boolean {
        if (getContainer() == null) {
            return false
        }
        // A non-null container is cast to PlaceholderNode, so it must be one; without a container
        // no labels are shown.
        return (getContainer() as PlaceholderNode).needsParentheses()
    }

    companion object
}
