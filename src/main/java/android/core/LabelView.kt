/*
 * Draws a formula slot in one of three ways. If its container is editable, it shows a title label.
 * If text is skipped, it takes up the width of the measured text. Otherwise it draws a stroked box
 * with an optional smaller argument label. onLayout and drawContent check these cases in the same
 * order, so the measured size matches what is drawn.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

class LabelView(format: FormatSettings) : FormulaNode(format) {

    /**
     * Built lazily by buildCachedLabel and resized in initPaint; it stays null when no argument is
     * found, so the lookup is repeated.
     */
    private var cachedLabel: FormatSpec? = null

    private var cachedTitleLabel: FormatSpec? = null

    /**
     * A label is built only when the parent is a Flag.fc function node whose label finds an option
     * with an argument at this node's child index. It uses 80% of the paint's text size, so 20px
     * text gives a 16px label.
     */
    private fun buildCachedLabel(): FormatSpec? {
        if (cachedLabel != null) {
            return cachedLabel!!
        } else {
            val node = container
            if (node == null) {
                return null
            } else {
                val parent = node.parent
                return if (!Calculator.CellRules.isFunction(parent)) {
                    null
                } else {
                    val call = parent as ContainerNode
                    if (call.nodeType != Flag.fc) {
                      null
                    } else {
                        val label = call.label
                        val option = SessionController.instance!!.getModelState()!!.options.findOption(label!!) ?: return null
                        val result = option.getArg(call.indexOfChild(node), false) ?: return null
                        val size = paint!!.textSize * 0.8f
                        cachedLabel = FormatSpec(context.parentContext!!, result, size, null, null, 2)
                        cachedLabel
                    }
                }
            }
        }
    }

    val titleLabel: FormatSpec
        get() {
            // initPaint runs first so the size is current; an existing label is resized rather
            // than rebuilt.
            initPaint()
            val size = paint!!.textSize
            var label = this.cachedTitleLabel
            if (label == null) {
                label = FormatSpec(context.parentContext!!, "", size, "", null, 0)
                this.cachedTitleLabel = label
            } else {
                label.setFontSize(size)
            }
            return label
        }

    /**
     * The cast throws if the container exists but is not an ExpressionNode2.
     */
    fun isContainerActive(): Boolean {
        val node = container as ExpressionNode2?
        return if (node != null) {
            node.isEditable
        } else {
            false
        }
    }

    /**
     * Returns true outside FORMULA mode or with no container. In FORMULA context while parsing,
     * the result is isTrailingTerm; otherwise it is isFirstInGroup.
     */
    fun shouldSkipText(): Boolean {
        val parser = SessionController.instance!!

        if (parser.calcMode != CalcMode.FORMULA) return true

        val node = container as ExpressionNode2?
        if (node == null) {
          return true
        } else if (context.parentContext == RenderContext.FORMULA) {
            val state = parser.getModelState() as ResultListState?
            if (state!!.store.isParsing) {
                return node.isTrailingTerm
            }
        }
        return node.isFirstInGroup()
    }

    override fun onLayout() {
        initPaint()
        // The first term is multiplied by zero, so the baseline is the ascent plus 0.9dp.
        val baseline = getAscent() * 0.0f + getAscent() + AppHost.instance.dpToPx(0.9f)
        setBaseline(baseline)
        size.y = getBaseline() + getDescent()
        if (isContainerActive()) {
            val label = titleLabel
            label.measure()
            size.x = label.getWidth()
            return
        } else if (shouldSkipText()) {
            val node = container

            // A numerator-edge node gets the text width negated.
            if ((node as ExpressionNode2).isNumeratorEdge) {
                size.x = -measureTextWidth(paint!!)
                return
            } else {
                size.x = measureTextWidth(paint!!)
            }
                } else {
                    // Width starts at 1.2 times the measured text and grows to fit the label plus
                    // 5dp on each side. For example, a 40px label with a 10px pad needs at least
                    // 60px.
                    val measured = paint!!.measureText("")
                    size.x = measured * 1.2f
                    val label = buildCachedLabel()
                        if (label != null) {
                            val pad = AppHost.instance.dpToPx(5f)
                            label.measure()
                            size.x = kotlin.math.max(size.x, label.getWidth() + 2 * pad)
                        }
                        return
                    }
    }

    override fun getSlotOffset(i: Int): PointF {

        if (shouldSkipText()) {
            return PointF(0.0f, 0.0f)
        }
        return super.getSlotOffset(i)!!
    }

    override fun getBounds(): RectF {
        if (shouldSkipText()) {
            // getBounds can run before layout, so paint may still be null.
            if (paint == null) {
                initPaint()
            }
            val width = measureTextWidth(paint!!)
            return RectF(0.0f, 0.0f, width, size.y)
        }
        return super.getBounds()!!
    }

    override fun drawContent(canvas: Canvas, s: String?) {
        if (isContainerActive()) {
            titleLabel.draw(canvas, 0.0f, 0.0f)
            return
        } else if (shouldSkipText()) {
            return
        } else {
            val label = chooseLabel(s, isActiveType(true), false, isSelected())
            val textWidth = paint!!.measureText("")
            // The margin is 15% and the stroke 10% of the text width, so 20px gives 3px margins
            // and a 2px stroke.
            val margin = textWidth * 0.15f
            val p = tintPaint(paint!!, label)
            p.strokeWidth = textWidth * 0.1f
            p.style = Paint.Style.STROKE

            val bottom = buildCachedLabel()
            if (bottom != null) {
              // Each draw replaces the label text and centers the label horizontally.
              bottom.text = label ?: ""
              val f1 = bottom.getWidth()
              bottom.draw(canvas, (size.x - f1) / 2, getBaseline() - bottom.getAscent())
            }

            // Moving down by half the space below the baseline keeps the box height equal to the
            // baseline.
            val top = (size.y - getBaseline()) / 2
            val left = 0f
            canvas.drawRect(left + margin, left + top, (size.x - margin), getBaseline() + top, p)
        }
    }

    override fun initPaint() {
        super.initPaint()

        val label = cachedLabel
        if (label != null) {
            val newSize = paint!!.textSize * 0.8f
            val existingSize = label.baseTextSize
            // Skips resizing when the label already matches 80% of the text size.
            if (existingSize == newSize) {
                return
            }
            label.setFontSize(newSize)
        }
    }

    companion object {
    }
}
