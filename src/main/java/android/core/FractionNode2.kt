/*
 * Lays out and draws a fraction from an optional numerator and denominator, either side by side on
 * one baseline when displayStyle is set or stacked around a horizontal bar. onLayout prepares the
 * paint, then layoutChildren scales and lays out each child, sets this node's size and baseline,
 * and places the children in local coordinates. In the stacked form it also records rowTop, the
 * bar's top edge. hitTest, handleHit, onLongPress and drawContent all read those child positions
 * and rowTop, so layout has to run before any of them.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

open class FractionNode2(formatSettings: FormatSettings) : LayoutElement(formatSettings) {
    /**
     * Top edge of the bar in the stacked layout, measured from this node's top. Only the stacked
     * branch of layoutChildren assigns it, so the inline layout keeps whatever value was last set.
     */
    var rowTop: Float = 0f

    var displayStyle: Boolean = false

    /**
     * Replacing a child clears the old child's parent before attaching the new one, so the
     * replaced child no longer points at this node.
     */
    var numerator: LayoutElement? = null
        set(value) {
            field?.setParent(null)
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }

    var denominator: LayoutElement? = null
        set(value) {
            field?.setParent(null)
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }

    /**
     * Subclasses return true to have the numerator drawn with the styled label too, not only the
     * denominator.
     */
    open fun isAlternateStyle(): Boolean {
        return false
    }

    private fun isContainerActive(): Boolean {
        val parent = getContainer()
        return parent != null && parent.kind == ErrorCode.STYLED_CONTAINER
    }

    /**
     * Children keep the full scale when displayStyle is set and are drawn at 80% otherwise, so a
     * scale of 20 gives children 16.
     */
    private fun getChildFontSize(): Float {
        return if (displayStyle) {
            scale
        } else {
            scale * 0.8f
        }
    }

    /**
     * In the stacked layout this amount pads both sides of the width, and drawContent also extends
     * the bar left by it. It is nonzero only when a child is itself a fraction, and it needs paint
     * to be set, as it is after initPaint.
     */
    open fun getNestedSpacing(): Float {
        val num = numerator
        val den = denominator
        return if (num is FractionNode2 || den is FractionNode2) {
            measureScaledWidth(paint!!, 1.0f)
        } else {
            0.0f
        }
    }

    override fun onLayout() {
        // initPaint must come first because layoutChildren and getNestedSpacing dereference paint.
        initPaint()
        val padding = 0.0f
        layoutChildren(padding)
    }

    /**
     * Each child is scaled and laid out before this node's size is computed, so the child sizes
     * and baselines are known. A missing child counts as zero in every dimension, and padding is
     * added on the left only.
     */
    fun layoutChildren(padding: Float) {
        var numWidth = 0f
        var numHeight = 0f
        var numBaseline = 0f
        var denWidth = 0f
        var denHeight = 0f
        var denBaseline = 0f

        val num = numerator
        if (num != null) {
            num.setScale(getChildFontSize())
            num.onLayout()
            numWidth = num.size.x
            numHeight = num.size.y
            numBaseline = num.baseline
        }

        val den = denominator
        if (den != null) {
            den.setScale(getChildFontSize())
            den.onLayout()
            denWidth = den.size.x
            denHeight = den.size.y
            denBaseline = den.baseline
        }

        // Inline layout: numerator, separator and denominator on one line
        if (displayStyle) {
            // The baseline is the largest of the two child baselines and the font ascent, and each
            // child is shifted so that its own baseline lands on it.
            setBaseline(
                Math.max(
                    numBaseline,
                    Math.max(-paint!!.ascent(), denBaseline)
                )
            )
            size.x = padding

            if (num != null) {
                num.setPosition(size.x, baseline - numBaseline)
                size.x += num.size.x
            }

            val separatorWidth = measureText("")
            size.x = size.x + separatorWidth

            if (den != null) {
                den.setPosition(size.x, baseline - denBaseline)
                size.x += den.size.x
            }

            // The height is the lowest bottom among the numerator, the font descent and the
            // denominator, each measured from the shared baseline.
            size.y =
                Math.max(
                    baseline - numBaseline + numHeight,
                    Math.max(
                        baseline + paint!!.descent(),
                        baseline - denBaseline + denHeight
                    )
                )
            return
        }

        // Stacked layout: numerator above the bar, denominator below, both centered
        size.x = padding + Math.max(numWidth, denWidth) + getNestedSpacing() * 2.0f
        // The numerator height plus a 0.2 gap gives rowTop. The bar's 0.3 thickness and another
        // 0.2 gap follow, and separatorY is where the denominator starts. If those units measure
        // 2, 3 and 2 and numHeight is 20, rowTop is 22 and separatorY is 27.
        size.y = numHeight + measureScaledWidth(paint!!, 0.2f)
        rowTop = size.y
        size.y += measureScaledWidth(paint!!, 0.3f) + measureScaledWidth(paint!!, 0.2f)

        val separatorY = size.y
        size.y += denHeight
        // The baseline sits below the bar's top by 0.4 of the font ascent.
        setBaseline(rowTop + (-paint!!.ascent()) * 0.4f)

        // Each child is centered in the width to the right of padding. With padding 0, a width of
        // 30 and a numerator 10 wide, the numerator's x is 10.
        if (num != null) {
            num.setPosition(
                padding + (size.x - padding - num.size.x) / 2.0f,
                0.0f
            )
        }

        if (den != null) {
            den.setPosition(
                padding + (size.x - padding - den.size.x) / 2.0f,
                separatorY
            )
        }
    }

    /**
     * In the stacked form, a point on or below the bar is replaced by one 1 pixel above the bar,
     * which hitTest treats as the numerator side, with x clamped inside the padding. Inline
     * fractions and points above the bar return false.
     */
    override fun handleHit(point: PointF, session: CalculatorSession): Boolean {
        if (displayStyle) {
            return false
        }

        if (point.y < rowTop) {
            return false
        }

        val padding = UiHelper.instance.dpToPx(UiDefaults.paddingRatio)
        // With padding 4 and width 50, an x of 60 becomes 45 and an x of 0 becomes 5.
        val x = Math.max(padding + 1.0f, Math.min(point.x, size.x - padding - 1.0f))
        handleTap(PointF(x, rowTop - 1.0f))
        return true
    }

    /**
     * This mirrors handleHit: a point on or above the bar is replaced by one 1 pixel below it, on
     * the denominator side.
     */
    override fun onLongPress(point: PointF, session: CalculatorSession): Boolean {
        if (displayStyle) {
            return false
        }

        if (point.y > rowTop) {
            return false
        }

        val padding = UiHelper.instance.dpToPx(UiDefaults.paddingRatio)
        val x = Math.max(padding + 1.0f, Math.min(point.x, size.x - padding - 1.0f))
        handleTap(PointF(x, rowTop + 1.0f))
        return true
    }

    /**
     * Unless skipBounds is set, points more than the corner-radius margin outside the width miss.
     * Points inside the left or right padding go to the container's first or last position. Any
     * other point goes to one child in that child's own coordinates, and this path requires both
     * children to exist.
     */
    override fun hitTest(point: PointF, skipBounds: Boolean, deep: Boolean): CursorPointer? {
        val uiHelper = UiHelper.instance
        val margin = uiHelper.dpToPx(UiDefaults.cornerRadius)
        if (!skipBounds && (point.x < -margin || point.x > size.x + margin)) {
            return null
        }

        val padding = uiHelper.dpToPx(UiDefaults.paddingRatio)
        if (point.x < padding) {
            return getContainer()!!.findFirstPosition()
        }

        if (point.x >= size.x - padding) {
            return getContainer()!!.findLastPosition()
        }

        // The inline form splits at the numerator's right edge, offset by half the difference
        // between that edge and the denominator's left edge. The stacked form splits at the bar.
        val inNumerator = if (displayStyle) {
            val numRightEdge = numerator!!.getPosition().x + numerator!!.size.x
            val denLeftEdge = denominator!!.getPosition().x
            point.x < numRightEdge + (numRightEdge - denLeftEdge) / 2
        } else {
            point.y < rowTop
        }

        if (inNumerator) {
            val num = numerator!!
            return num.hitTest(
                PointF(point.x - num.getPosition().x, point.y - num.getPosition().y),
                skipBounds,
                deep
            )
        }

        val den = denominator
        return den!!.hitTest(
            PointF(point.x - den.getPosition().x, point.y - den.getPosition().y),
            skipBounds,
            deep
        )
    }

    override fun drawContent(canvas: Canvas, text: String?) {
        // styledText is the label chosen for the current active and selected state. Children that
        // are not styled receive text unchanged.
        val styledText = chooseLabel(text, isActiveType(true), false, isSelected())
        var separatorStart = 0f
        var separatorEnd = 0f
        var separatorCursor = 0f

        val num = numerator
        if (num != null) {
            canvas.save()
            canvas.translate(num.getPosition().x, num.getPosition().y)
            val numAlt = if (isAlternateStyle()) styledText else text
            drawChild(canvas, num, numAlt)
            canvas.restore()

            separatorStart = num.getPosition().x
            separatorEnd = separatorStart + num.size.x
            separatorCursor = separatorStart
        }

        val den = denominator
        if (den != null) {
            canvas.save()
            canvas.translate(den.getPosition().x, den.getPosition().y)
            // The denominator also takes the styled label when the enclosing container is a styled
            // container.
            val renderStyle = isAlternateStyle() || isContainerActive()
            val denAlt = if (renderStyle) styledText else text
            drawChild(canvas, den, denAlt)
            canvas.restore()

            // When both children are present, the bar starts at the smaller of their x positions.
            separatorCursor = Math.min(separatorCursor, den.getPosition().x)
        }

        if (displayStyle) {
            drawTextLine(canvas, separatorEnd, "", styledText)
        } else {
            // The bar runs from rowTop to rowTop plus 0.3 units, the same thickness reserved in
            // layoutChildren. It is extended left by the nested spacing and reaches the full
            // width.
            canvas.drawRect(
                separatorCursor - getNestedSpacing(),
                rowTop,
                size.x,
                rowTop + measureScaledWidth(paint!!, 0.3f),
                tintPaint(paint!!, styledText)
            )
        }
    }
}
