package android.core

import android.graphics.Canvas
import android.graphics.PointF

/**
 * Node that draws its own text followed by an optional child node placed inline.
 */
class InlineTextBlock(name: NameStrings) : FractionNode2(name) {

    private var child: FormulaNode? = null

    override fun isAlternateStyle(): Boolean {
        return true
    }

    fun setChild(child: FormulaNode?) {
        if (this.child != null) {
            this.child!!.parent = null
        }
        this.child = child
        if (child != null) {
            child.parent = this
        }
    }

    fun getChild(): FormulaNode? {
        return child
    }

    /**
     * Gap between the child and the following content; scaled only in M level.
     */
    private fun getChildFontSize(): Float {
        val levelScale = if (context.level == RenderContext.M) scale else 1f
        return paint!!.measureText(" ") * 0.8f * levelScale
    }

    override fun onLayout() {
        initPaint()

        val child = this.child
        val markerWidth = if (child != null) {
            child.setScale(scale)
            child.onLayout()
            // leave a small gap after the child
            child.size.x + getChildFontSize()
        } else {
            0f
        }

        layoutChildren(markerWidth)

        if (child != null) {
            // align the child with this node's baseline
            child.setPosition(0f, baseline - (-paint!!.ascent()))
        }
    }

    override fun hitTest(offset: PointF, retreat: Boolean, after: Boolean): Cursor? {
        val retreatNode = ScreenMetrics.toPixels(AppPreferences.instance.hitMargin)

        if (!retreat && (offset.x < -retreatNode || offset.x > size.x + retreatNode)) {
            return null
        }

        val child = this.child
        if (child != null && offset.x < child.size.x + getChildFontSize() / 2) {
            val localOffset = PointF(
                offset.x - child.position.x,
                offset.y - child.position.y
            )
            return child.hitTest(localOffset, retreat, after)
        }
        return super.hitTest(offset, retreat, after)
    }

    override fun getNestedSpacing(): Float {
        // the gap to the child is added in onLayout
        return 0f
    }

    override fun drawContent(canvas: Canvas, color: String?) {
        val effectiveColor = chooseLabel(color, isActiveType(false), false, isSelected())
        super.drawContent(canvas, effectiveColor)

        val child = this.child
        if (child != null) {
            canvas.save()
            canvas.translate(child.position.x, child.position.y)
            drawChild(canvas, child, effectiveColor)
            canvas.restore()
        }
    }

    companion object
}
