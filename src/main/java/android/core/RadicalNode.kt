/*
 * Lays out and draws a root sign around a radicand, with an optional smaller index. Children are
 * found by position: with two children, slot 0 is the index and slot 1 the radicand; with one
 * child, that child is treated as the radicand. onLayout must run before drawContent, because
 * drawing reads the positions, baseline and size that layout sets. Both methods size everything
 * from the space width of the shared paint.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint

import java.io.Serializable

class RadicalNode(style: FormatSettings) :
    RowBox(style), Serializable {

    companion object {}

    /**
     * Set to true once setFirstChild has filled slot 0; addChild then places its child at slot 1
     * instead of slot 0.
     */
    @JvmField
    var hasChild = false

    /**
     * Height of the radicand, or the font line height (descent minus ascent) when there is no
     * radicand; it drives the vertical proportions of both layout and drawing.
     */
    private val topOffset: Float
        get() = getCurrentChild()?.getSize()?.y ?: (paint!!.descent() - paint!!.ascent())
    private val spacing: Float
        get() = paint!!.measureText(" ") * 0.6f

    override fun onLayout() {
        initPaint()
        // lPad is 0.6 space widths of padding above the radicand; hGap is 2.7 space widths
        // reserved before the radicand for the sign's hook.
        val lPad: Float = spacing
        val hGap: Float = paint!!.measureText(" ") * 2.7f
        val rad: LayoutElement? = getCurrentChild()
        var baseline = 0f
        var radWidth = 0f
        var idxHeight = 0f
        var idxBaseline = 0f
        if (rad != null) {
            rad.setScale(getScale())
            rad.onLayout()
            baseline = rad.getBaseline()
            radWidth = rad.getSize().x
        } else {
            baseline = -paint!!.ascent()
        }
        val idx = getIndexChild()
        if (idx != null) {
            // The index is laid out at three quarters of this node's scale; idxHeight below takes
            // its width (size.x), which shifts the radicand to the right.
            idx.setScale(getScale() * 0.75f)
            idx.onLayout()
            idxHeight = idx.getSize().x
            idxBaseline = idx.getBaseline()
            // idxBottom is where the index baseline should sit. Example: topOffset 20 and lPad 3
            // give 11. An index baseline of 8 moves the index down by 3, the radicand stays at y
            // 3, and the height is 23. An index baseline of 15 keeps the index at the top, shifts
            // the radicand and the baseline down by 4, and gives a height of 27.
            val idxBottom = topOffset * 0.4f + lPad
            if (idxBottom > idxBaseline) {
                idx.setPosition(0f, idxBottom - idxBaseline)
                if (rad != null) {
                    rad.setPosition(idxHeight + hGap, lPad)
                }
                setBaseline(baseline + lPad)
                getSize().y = topOffset + lPad
            } else {
                idx.setPosition(0f, 0f)
                if (rad != null) {
                    rad.setPosition(idxHeight + hGap, idxBaseline - idxBottom + lPad)
                }
                setBaseline(baseline + idxBaseline - idxBottom + lPad)
                getSize().y = topOffset + idxBaseline - idxBottom + lPad
            }
            // Width adds a tail of 10% of the final height past the radicand; for example, a
            // height of 23 gives a tail of 2.3.
            val tail = getSize().y * 0.1f
            getSize().x = radWidth + hGap + idx.getSize().x + tail
        } else {
            if (rad != null) {
                rad.setPosition(hGap, lPad)
            }
            setBaseline(baseline + lPad)
            getSize().y = topOffset + lPad
            val tail = getSize().y * 0.1f
            getSize().x = radWidth + hGap + tail
        }
    }

    /**
     * Puts child in slot 0 and detaches any earlier occupant; null removes slot 0 only if it was
     * filled, then clears hasChild.
     */
    fun setFirstChild(child: LayoutElement?) {
        if (child == null) {
            if (hasChild) {
                removeChild(0)
            }
            hasChild = false
            return
        }
        if (hasChild) {
            val oldChild: LayoutElement? = getChild(0)
            oldChild!!.setParent(null)
            setChild(0, child)
        } else {
            addChild(0, child)
        }
        child.setParent(this)
        hasChild = true
    }

    /**
     * Picks the radicand by child count: the only child when there is one, the second of two, and
     * null for zero or more than two.
     */
    fun getCurrentChild(): LayoutElement? {
        val size: Int = getChildCount()
        if (size == 1) {
            return getChild(0)
        }
        if (size == 2) {
            return getChild(1)
        }
        return null
    }

    override fun drawContent(canvas: Canvas, gradientId: String?) {
        initPaint()
        // The colour key depends on the gradient id and on the active and selected states; it
        // tints the stroke paint and is passed on to both children.
        val color: String = chooseLabel(gradientId, this.isActiveType(true), false, this.isSelected())
        val strokePaint: Paint = tintPaint(paint!!, color)
        val idxChild: LayoutElement? = getIndexChild()
        if (idxChild != null) {
            canvas.save()
            canvas.translate(idxChild.getPosition().x, idxChild.getPosition().y)
            idxChild.drawContent(canvas, color)
            canvas.restore()
        }
        val radChild: LayoutElement? = getCurrentChild()
        val hook: Float = topOffset
        // All sign coordinates are multiples of tick, a tenth of a space width; with an index, the
        // hook starts 3 ticks left of the index's right edge so the two overlap.
        val tick: Float = paint!!.measureText(" ") / 10
        val hookStartX: Float = if (idxChild != null) (idxChild.getSize().x - 3 * tick) else 0f
        val hookStartY: Float = hook * 0.5f + (if (radChild?.getPosition() != null) radChild.getPosition().y else 0f)
        val stroke: Float = getFontSize() * 0.9f
        val topLine: Float = hookStartY - 2f * tick
        val elbowX: Float = hookStartX + 5 * tick
        // elbowY lies two thirds of the way from the baseline to the bottom edge, so the lowest
        // point of the sign falls below the text baseline.
        val elbowY: Float = getBaseline() + (getSize().y - getBaseline()) / 3 * 2f
        // The sign is drawn as four lines: a short hook rising 2 ticks, a double-width stroke down
        // to the elbow, a stroke up to the top at 2 stroke widths (titY), and then the overline to
        // the node's right edge.
        strokePaint.setStrokeWidth(stroke)
        canvas.drawLine(hookStartX, hookStartY, elbowX, topLine, strokePaint)
        val longStart: Float = hookStartX + 12 * tick
        strokePaint.setStrokeWidth(2f * stroke)
        canvas.drawLine(elbowX, topLine, longStart, elbowY, strokePaint)
        val tipX: Float = hookStartX + 22 * tick
        val titY: Float = stroke / 2f + 1.5f * stroke
        strokePaint.setStrokeWidth(stroke)
        canvas.drawLine(longStart, elbowY, tipX, titY, strokePaint)
        val topStartY: Float = titY
        val rightStartX: Float = tipX
        val rightEndX: Float = getSize().x
        val topEndY: Float = titY
        canvas.drawLine(rightStartX, topStartY, rightEndX, topEndY, strokePaint)
        // The radicand is drawn last, in its own translated frame, so it paints over the sign.
        if (radChild != null) {
            canvas.save()
            canvas.translate(radChild.getPosition().x, radChild.getPosition().y)
            drawChild(canvas, radChild, color)
            canvas.restore()
        }
    }

    /**
     * Only a node with two children has an index, which is held in slot 0.
     */
    fun getIndexChild(): LayoutElement? {
        return if (getChildCount() == 2) getChild(0) else null
    }

    /**
     * Places child in the radicand slot: slot 1 when hasChild is set, otherwise slot 0. It appends
     * when that slot does not exist yet, and otherwise replaces and detaches the current occupant.
     */
    fun addChild(child: LayoutElement) {
        val idx: Int = if (hasChild) 1 else 0
        if (getChildCount() <= idx) {
            addChild(idx, child)
        } else {
            if (getChild(idx) != null) {
                val oldChild: LayoutElement? = getChild(idx)
                oldChild!!.setParent(null)
            }
            setChild(idx, child)
        }
        child.setParent(this)
    }
}
