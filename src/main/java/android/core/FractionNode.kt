/*
 * Lays out, draws and hit-tests a node with four child slots: a smaller numerator/denominator
 * stack in a left column, a center child and a suffix at the right. onLayout must run before
 * hitTest, drawContent, handleHit and onLongPress, because they read the child positions and sizes
 * and the leftWidth and trailingWidth fields it stores. The stack is only laid out and drawn when
 * shouldStackParts agrees. The slot setters keep each child's parent link matching the slot that
 * holds it.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.max
import kotlin.math.min

class FractionNode(context: NameStrings) : FormulaNode(context) {
    /**
     * Assigning a slot clears the old child's parent and points the new child's parent at this
     * node; the other three slots work the same way.
     */
    var numerator: FormulaNode? = null
        set(value) {
            field?.let { it.parent = null }
            field = value
            value?.let { it.parent = this }
        }
    var denominator: FormulaNode? = null
        set(value) {
            field?.let { it.parent = null }
            field = value
            value?.let { it.parent = this }
        }
    var center: FormulaNode? = null
        set(value) {
            field?.let { it.parent = null }
            field = value
            value?.let { it.parent = this }
        }
    var suffix: FormulaNode? = null
        set(value) {
            field?.let { it.parent = null }
            field = value
            value?.let { it.parent = this }
        }
    /**
     * Width of the trailing text, stored so hitTest and the suffix position can reuse it.
     */
    private var trailingWidth = 0f
    /**
     * Width of the left column: the wider of the stack and the indicator text.
     */
    private var leftWidth = 0f
    /**
     * Stack height plus the indicator's line height and both of its offsets.
     */
    private var stackHeight = 0f

    override fun onLayout() {
        initPaint()
        // All four children must be set before layout.
        suffix!!.scale = scale
        suffix!!.onLayout()
        center!!.scale = scale
        center!!.onLayout()
        // Center and suffix keep this node's scale, while the stack parts shrink to three quarters
        // of it: scale 1.0 gives 0.75.
        val fractionScale = scale * LAYOUT_SCALE
        numerator!!.scale = fractionScale
        numerator!!.onLayout()
        denominator!!.scale = fractionScale
        denominator!!.onLayout()
        leftWidth = 0f
        stackHeight = 0f
        var numeratorWidth = 0f
        var denominatorWidth = 0f
        var denominatorHeight = 0f
        // Without a stack, the part widths and heights stay 0, so only the indicator text sizes
        // the left column.
        val stackParts = shouldStackParts()
        if (stackParts) {
            leftWidth = max(0f + numerator!!.size.x, denominator!!.size.x)
            stackHeight = numerator!!.size.y + denominator!!.size.y
            numeratorWidth = numerator!!.size.x
            denominatorWidth = denominator!!.size.x
            denominatorHeight = denominator!!.size.y
        }
        val quoteWidth = measureScaledWidth(paint!!, FOLD_SCALE)
        val indicatorPaint = createLabelPaint(null)
        val symbolWidth = indicatorPaint.measureText("")
        val indicatorHeight = -indicatorPaint.ascent() + indicatorPaint.descent()
        // Both offsets are fractions of the indicator's line height, and the top one is negative:
        // a height of 20 gives 1.8 and -3.4, so stackHeight grows by 18.4.
        val indicatorOffsetX = indicatorHeight * FRACTION_LINE_EXTEND
        val indicatorOffsetY = indicatorHeight * FRACTION_INDICATOR_TOP
        leftWidth = max(leftWidth, symbolWidth)
        stackHeight = stackHeight + indicatorHeight + indicatorOffsetX + indicatorOffsetY
        trailingWidth = paint!!.measureText("")
        val trailingSymbolWidth = trailingWidth + suffix!!.size.x
        val ratioX: Float
        var numeratorOffset = 0f
        var denominatorOffset = 0f
        // Center the narrower of the two stacked parts
        if (stackParts) {
            val rightNumerator = 0f + numeratorWidth
            // With a numerator 30 wide and a denominator 20 wide, the denominator is shifted right
            // by 5.
            if (rightNumerator > denominatorWidth) {
                ratioX = (rightNumerator - denominatorWidth) / 2 + 0f
                denominatorOffset = ratioX
            } else {
                ratioX = (denominatorWidth - numeratorWidth - 0f) / 2 + 0f
                numeratorOffset = ratioX
            }
        }
        // The baseline goes to whichever sits lower, the indicator baseline below the denominator
        // or the center's baseline, and the other one is moved down to match it.
        val indicatorTop = indicatorOffsetY + denominatorHeight - indicatorPaint.ascent()
        if (indicatorTop > center!!.baseline) {
            baseline = indicatorTop
            center!!.setPosition(leftWidth + quoteWidth, baseline - center!!.baseline)
            size.y = indicatorTop
        } else {
            baseline = center!!.baseline
            center!!.setPosition(leftWidth + quoteWidth, 0f)
            size.y = center!!.baseline
        }
        // Below the baseline the height is whichever reaches further: the rest of the stack or the
        // center's descent.
        size.y += max(stackHeight - indicatorTop, center!!.size.y - center!!.baseline)
        // quoteWidth is counted on both sides of the center, so the center gets equal padding.
        size.x = leftWidth + quoteWidth + center!!.size.x + quoteWidth + trailingSymbolWidth
        if (stackParts) {
            // The numerator is placed below the baseline and the denominator above it, so here the
            // denominator is the upper part.
            numerator!!.setPosition(numeratorOffset, baseline + indicatorPaint.descent() + indicatorOffsetX)
            denominator!!.setPosition(
                denominatorOffset,
                baseline - -indicatorPaint.ascent() - denominator!!.size.y - indicatorOffsetY,
            )
        }
        // The suffix comes after the trailing text and sits on the shared baseline.
        suffix!!.setPosition(leftWidth + quoteWidth * 2 + center!!.size.x + trailingWidth, baseline - suffix!!.baseline)
    }

    override fun hitTest(point: PointF, onlyThis: Boolean, highlight: Boolean): Cursor? {
        // Unless onlyThis is set, points more than one corner radius beyond the left or right edge
        // are rejected.
        val expand = AppHost.instance.dpToPx(AppStrings.cornerRadius)
        if (!(onlyThis || (point.x >= -expand && point.x <= size.x + expand))) {
            return null
        }
        // highlight makes the stack hit-testable even when it is not shown.
        val stackParts = highlight || shouldStackParts()
        val xMin: Float
        val xMax: Float
        if (stackParts) {
            // Above the denominator's bottom or at or below the numerator's top, the left band
            // runs from negative infinity to one corner radius past leftWidth; between those, it
            // runs from the padding to leftWidth.
            if (point.y <= denominator!!.position.y + denominator!!.size.y) {
                xMin = Float.NEGATIVE_INFINITY
                xMax = leftWidth + AppHost.instance.dpToPx(AppStrings.cornerRadius)
            } else if (point.y >= numerator!!.position.y) {
                xMin = Float.NEGATIVE_INFINITY
                xMax = leftWidth + AppHost.instance.dpToPx(AppStrings.cornerRadius)
            } else {
                xMin = AppHost.instance.dpToPx(AppStrings.paddingRatio)
                xMax = leftWidth
            }
        } else {
            xMin = AppHost.instance.dpToPx(AppStrings.paddingRatio)
            xMax = leftWidth
        }
        if (point.x > xMin && point.x <= xMax) {
            // With no visible stack, a hit in the left column goes to the container's first
            // position.
            if (!stackParts) {
                return container!!.findFirstPosition()
            }
            // Points above the stack's midline go to the denominator and the rest to the
            // numerator, each in coordinates relative to that child.
            val centerY = getCenterY()
            if (point.y < centerY) {
                val relative = PointF(point.x - denominator!!.position.x, point.y - denominator!!.position.y)
                return denominator!!.hitTest(relative, onlyThis, highlight)
            } else {
                val relative = PointF(point.x - numerator!!.position.x, point.y - numerator!!.position.y)
                return numerator!!.hitTest(relative, onlyThis, highlight)
            }
        } else if (point.x > leftWidth / 2 && point.x < center!!.position.x + center!!.size.x + trailingWidth / 2) {
            val relative = PointF(point.x - center!!.position.x, point.y - center!!.position.y)
            return center!!.hitTest(relative, onlyThis, highlight)
        } else if (point.x > suffix!!.position.x + suffix!!.size.x / 2) {
            return container!!.findLastPosition()
        } else {
            return super.hitTest(point, onlyThis, highlight)
        }
    }

    override fun drawContent(canvas: Canvas, color: String?) {
        // heavy is combined with the container kind to choose each child's color.
        val heavy = isActiveType(false)
        val drawColor = chooseLabel(color, false, false, isSelected())
        paint!!.color = resolveColor(drawColor)
        val indicatorPaint = createLabelPaint(drawColor)
        val indicatorWidth = indicatorPaint.measureText("")
        // The indicator text is centered in the left column, below the node baseline by 0.18 of
        // its line height.
        canvas.drawText("", (leftWidth - indicatorWidth) / 2, getBaselineOffset(indicatorPaint), indicatorPaint)
        if (shouldStackParts()) {
            // The numerator takes the kinds BOTH_PARTS, LOWER_PART and ALL_PARTS, and the
            // denominator takes BOTH_PARTS, UPPER_PART and ALL_PARTS.
            val numeratorColor = chooseLabel(drawColor, isNumeratorStyle() && heavy, false, isSelected())
            drawChildAt(canvas, numerator!!, numeratorColor)
            val denominatorColor = chooseLabel(drawColor, isDenominatorStyle() && heavy, false, isSelected())
            drawChildAt(canvas, denominator!!, denominatorColor)
        }
        val centerColor = chooseLabel(drawColor, isSuffixStyle() && heavy, false, isSelected())
        drawChildAt(canvas, center!!, centerColor)
        val relationWidth = measureScaledWidth(paint!!, FOLD_SCALE)
        // The trailing text starts one relation width after the center's right edge.
        canvas.drawText("", center!!.position.x + center!!.size.x + relationWidth, baseline, paint!!)
        val suffixColor = chooseLabel(drawColor, isHeavyStyle() && heavy, false, isSelected())
        drawChildAt(canvas, suffix!!, suffixColor)
    }

    override fun handleHit(point: PointF, mode: ModeSelection): Boolean {
        // Only taps in the left column at or below the midline are handled; they are retargeted
        // one unit above the midline, with x clamped inside the padding, so with padding 8 and
        // width 100, x lands in 9 to 91.
        if (point.x > leftWidth) {
            return false
        }
        val dividerY = getCenterY()
        if (point.y < dividerY) {
            return false
        }
        val transparentWidth = AppHost.instance.dpToPx(AppStrings.paddingRatio)
        handleTap(PointF(max(transparentWidth + CURSOR_OFFSET, min(point.x, size.x - transparentWidth - CURSOR_OFFSET)), dividerY - CURSOR_OFFSET))
        return true
    }

    override fun onLongPress(point: PointF, mode: ModeSelection): Boolean {
        // This mirrors handleHit: the press must be at or above the midline, and it is retargeted
        // one unit below it.
        if (point.x > leftWidth) {
            return false
        }
        val dividerY = getCenterY()
        if (point.y > dividerY) {
            return false
        }
        val transparentWidth = AppHost.instance.dpToPx(AppStrings.paddingRatio)
        handleTap(PointF(max(transparentWidth + CURSOR_OFFSET, min(point.x, size.x - transparentWidth - CURSOR_OFFSET)), dividerY + CURSOR_OFFSET))
        return true
    }

    private fun getCenterY(): Float {
        // Midline between the numerator's top and the denominator's bottom: a numerator at y 40
        // and a denominator at y 0 that is 30 tall give 35.
        return (numerator!!.position.y + denominator!!.position.y + denominator!!.size.y) / 2
    }

    private fun isNumeratorStyle(): Boolean {
        val kind = container!!.kind
        return kind == ErrorCode.BOTH_PARTS || kind == ErrorCode.LOWER_PART || kind == ErrorCode.ALL_PARTS
    }

    private fun isDenominatorStyle(): Boolean {
        val kind = container!!.kind
        return kind == ErrorCode.BOTH_PARTS || kind == ErrorCode.UPPER_PART || kind == ErrorCode.ALL_PARTS
    }

    private fun isSuffixStyle(): Boolean {
        return container!!.kind == ErrorCode.CENTER_PART
    }

    private fun isHeavyStyle(): Boolean {
        return container!!.kind == ErrorCode.SUFFIX_PART
    }

    /**
     * Any part whose container is not a placeholder forces the stack; otherwise it shows only for
     * an active container whose SHOW_PARTS flag is unset or true.
     */
    private fun shouldStackParts(): Boolean {
        if (!CellRules.isPlaceholder(numerator!!.container) || !CellRules.isPlaceholder(denominator!!.container)) {
            return true
        }
        if (container!!.isActive) {
            val setting = EditOperations.instance.resolveFlag(container!!, Mode.SHOW_PARTS)
            return setting == null || setting == true
        }
        return false
    }

    fun getBaselineOffset(indicatorPaint: Paint): Float {
        // A baseline of 50 and an indicator line height of 20 give 53.6.
        return baseline + (-indicatorPaint.ascent() + indicatorPaint.descent()) * FRACTION_INDICATOR_BASELINE
    }

    private fun createLabelPaint(color: String?): Paint {
        // The copy lets the typeface, size and color change without altering the node's own paint;
        // the text becomes 2.1 times larger.
        val indicatorPaint = Paint(paint)
        indicatorPaint.typeface = AppHost.instance.getMathTypeface()
        indicatorPaint.textSize = paint!!.textSize * FRACTION_INDICATOR_TEXT_SCALE
        if (color != null) indicatorPaint.color = resolveColor(color)
        return indicatorPaint
    }

    companion object {
        private const val LAYOUT_SCALE = 3f / 4
        private const val FRACTION_INDICATOR_TOP = -0.17f
        private const val FRACTION_LINE_EXTEND = 0.09f
        private const val FRACTION_INDICATOR_BASELINE = 0.18f
        private const val FRACTION_INDICATOR_TEXT_SCALE = 2.1f
        private const val FOLD_SCALE = 1f
        private const val CURSOR_OFFSET = 1f
    }
}
