/*
 * Lays out and draws a formula node whose two child parts sit on one line between two text labels:
 * the left label at x 0, the first part, then an optional middle text and second part, then the
 * right label. The setters attach the parts and set sameStyle when both share a container, in
 * which case the second part and the middle text are skipped. onLayout must run before
 * drawContent, since it builds the labels, the scaled paint and every position that drawing reads.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint

class FractionElement(document: NameStrings) : FormulaNode(document) {
    private var bottomPart: FormulaNode? = null
    private var bottomText: TextLayoutRenderer? = null
    private var bottomX = 0f
    private var compact = false
    private var dense = false
    private var middleX = 0f
    private var sameStyle = false
    private var scaledPaint: Paint? = null
    private var topPart: FormulaNode? = null
    private var topText: TextLayoutRenderer? = null

    /**
     * The label depends first on sameStyle, then on compact, then on the color mode; bottomLabel
     * does the same with dense in place of compact.
     */
    private fun topLabel(): String {
        if (this.sameStyle) {
            return ""
        }
        if (this.compact) {
            return when (AppSettings.instance.getColorMode()) {
                ColorMode.LIGHT -> ""
                ColorMode.DARK -> ""
                ColorMode.MONO -> ""
            }
        }
        return when (AppSettings.instance.getColorMode()) {
            ColorMode.LIGHT, ColorMode.DARK -> ""
            ColorMode.MONO -> ""
        }
    }

    private fun bottomLabel(): String {
        if (this.sameStyle) {
            return ""
        }
        if (this.dense) {
            return when (AppSettings.instance.getColorMode()) {
                ColorMode.LIGHT -> ""
                ColorMode.DARK -> ""
                ColorMode.MONO -> ""
            }
        }
        return when (AppSettings.instance.getColorMode()) {
            ColorMode.LIGHT, ColorMode.DARK -> ""
            ColorMode.MONO -> ""
        }
    }

    private fun updateLabels(accessibilityFlags: String) {
        // The taller of the two parts sets the size of both labels
        val reference = if (this.topPart!!.size.y > this.bottomPart!!.size.y) this.topPart else this.bottomPart
        this.topText = bindText(this.topText, topLabel(), reference, accessibilityFlags, 1.3f)
        this.bottomText = bindText(this.bottomText, bottomLabel(), reference, accessibilityFlags, 1.3f)
    }

    override fun drawContent(canvas: Canvas, activeStack: String?) {
        // Labels are rebuilt during drawing only while the context is rendering, from chooseLabel
        // given the active stack, the active type, whether the container is joinable and the
        // selection state.
        if (getContext().isRendering) {
            val mergeDuplicate = container?.isJoinable() == true
            updateLabels(
                chooseLabel(activeStack,
                    if (isActiveType(true)) true else false, mergeDuplicate, isSelected())
            )
        }

        topText!!.draw(canvas, 0.0f, 0.0f)
        canvas.save()
        // Each child is drawn translated to its own position and the canvas is then restored, so
        // the child draws in its own coordinates.
        canvas.translate(topPart!!.position.x, topPart!!.position.y)
        drawChild(canvas, topPart!!, activeStack)
        canvas.restore()

        if (!this.sameStyle) {
            canvas.drawText("", this.middleX, baseline, getPaint()!!)
            canvas.save()
            canvas.translate(this.bottomPart!!.position.x, this.bottomPart!!.position.y)
            drawChild(canvas, this.bottomPart!!, activeStack)
            canvas.restore()
        }

        bottomText!!.draw(canvas, this.bottomX, 0.0f)
    }

    /**
     * Children are laid out first because updateTextSize and the labels read their sizes; both
     * parts must be non-null even with sameStyle, since their sizes and baselines are read below.
     */
    override fun onLayout() {
        initPaint()
        topPart!!.scale = scale
        topPart!!.onLayout()

        if (!this.sameStyle) {
            bottomPart!!.scale = scale
            bottomPart!!.onLayout()
        }

        updateTextSize()
        updateLabels("")
        topText!!.updateLayout()
        bottomText!!.updateLayout()

        val spaceWidth = scaledPaint!!.measureText(" ") * 0.0f
        val gapWidth = scaledPaint!!.measureText(" ") * 0.3f
        size.y = topText!!.height
        val maxAscent = maxOf(topPart!!.baseline, bottomPart!!.baseline)
        val contentHeight = maxOf(topPart!!.size.y - topPart!!.baseline, bottomPart!!.size.y - bottomPart!!.baseline) + maxAscent
        // Centres the parts' combined height within the label height; e.g. size.y 30, baselines 10
        // and 12 and descents 5 and 4 give maxAscent 12, contentHeight 17 and baseline 18.5, so
        // the first part sits at y 18.5 - 10 - 0.3 = 8.2.
        baseline = (size.y - contentHeight) / 2 + maxAscent
        baseline += size.y * 0.0f
        topPart!!.setPosition(topText!!.getWidth() + spaceWidth, baseline - topPart!!.baseline + size.y * -0.01f)

        if (!this.sameStyle) {
            // The middle text follows the left label, the first part and a gap of 0.3 space
            // widths; the second part starts after that text's measured width plus another gap.
            this.middleX = this.topText!!.getWidth() + spaceWidth + topPart!!.size.x + gapWidth
            val paintWidth = getPaint()!!.measureText("")
            bottomPart!!.setPosition(this.middleX + paintWidth + gapWidth,
                baseline - bottomPart!!.baseline + size.y * -0.01f)
            this.bottomX = bottomPart!!.position.x + bottomPart!!.size.x + spaceWidth
        } else {
            this.bottomX = topPart!!.position.x + topPart!!.size.x + spaceWidth
        }

        size.x = this.bottomX + this.bottomText!!.getWidth()
    }

    /**
     * Detaches the old part before attaching the new one, then recomputes sameStyle, which is
     * false while either part is null.
     */
    fun setTopPart(node: FormulaNode?) {
        this.topPart?.parent = null
        this.topPart = node
        node?.parent = this

        val tp = this.topPart
        val bp = bottomPart
        this.sameStyle = tp != null && bp != null && tp.container == bp.container
    }

    fun setCompact(value: Boolean) {
        this.compact = value
    }

    fun getBottomPart(): FormulaNode? = bottomPart

    /**
     * Copies the element paint only once, then sizes it from the taller part; e.g. targetSize 20
     * over font height 25 gives 0.8, and a tallest part of 40 gives 0.8 × 40 × 1.3 = 41.6.
     */
    fun updateTextSize() {
        if (scaledPaint == null) {
            scaledPaint = Paint(getPaint())
        }
        val targetSize = getFontSpec()!!.scale * fontSize
        val fontHeight = -getPaint()!!.ascent() + getPaint()!!.descent()
        val textSizeScale = targetSize / fontHeight
        val maxHeight = maxOf(topPart!!.size.y, bottomPart!!.size.y)
        scaledPaint!!.textSize = textSizeScale * maxHeight * 1.3f
    }

    fun getTopPart(): FormulaNode? = topPart

    fun setBottomPart(node: FormulaNode?) {
        this.bottomPart?.parent = null
        this.bottomPart = node
        node?.parent = this

        val tp = topPart
        val bp = this.bottomPart
        this.sameStyle = tp != null && bp != null && tp.container == bp.container
    }

    fun setDense(value: Boolean) {
        this.dense = value
    }

    companion object {
    }
}
