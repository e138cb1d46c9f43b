/*
 * CompositeItem lays out and draws an optional child node with a prefix text before it and a
 * suffix text after it. Each side is shown unless the container is delimited and that
 * DelimitedNode hides the matching side. onLayout must run before drawContent. It measures the
 * texts, places the child after the prefix, and stores offsetX, the x at which drawContent later
 * draws the suffix. drawContent rebinds the texts with a label chosen from style, enabled and
 * selected state, then draws the prefix, the child on a translated canvas, and the suffix.
 * setChild keeps parent links consistent when the child changes.
 */
package android.core

import android.graphics.Canvas

class CompositeItem(context: FormulaContext) : FormulaNode(context) {
    private var child: FormulaNode? = null
    private var selected2 = false
    private var hidden = false
    private var expanded = false
    private var prefixPart: FormatSpec? = null
    private var suffixPart: FormatSpec? = null
    /**
     * X at which the suffix begins; written by onLayout and read by drawContent, so it is stale
     * until layout has run.
     */
    private var offsetX = 0f

    override fun onLayout() {
        initPaint()
        val c: FormulaNode? = child
        if (c != null) {
            // The child gets this item's position and is laid out first, so its size and baseline
            // exist before the texts are placed around it.
            c.position = position
            c.onLayout()
        }
        // Texts are bound with the default empty style after the child's layout, since bindText
        // also receives the child.
        updateTexts()
        val showPrefix = hasPrefix()
        if (showPrefix) {
            prefixPart!!.measure()
        }
        val showSuffix = hasSuffix()
        if (showSuffix) {
            suffixPart!!.measure()
        }
        val left = 0f
        var paddingLeft = 0f
        if (showPrefix) {
            paddingLeft = prefixPart!!.getWidth()
        }
        var paddingRight = 0f
        if (showSuffix) {
            paddingRight = suffixPart!!.getWidth()
        }
        // The gaps beside the prefix and suffix are zero-width multiples of their widths
        val prefixGap = paddingLeft * 0f
        val right = paddingRight * 0f
        // With a child, height and baseline come from the child. For example, prefix width 10,
        // child width 30 and suffix width 8 put the child at x 10, set offsetX to 40 and set the
        // width to 48.
        if (child != null) {
            val start = paddingLeft + prefixGap
            child!!.setPosition(start, 0.0f)
            offsetX = start + child!!.size.x + (if (showSuffix) right else left)
            size.x = offsetX + paddingRight
            size.y = child!!.size.y
            baseline = child!!.baseline
            return
        }
        val ascent: Float
        val descent: Float
        // Without a child, vertical metrics come from whichever text part is bound, prefix first.
        // This tests for null, not hasPrefix, so a bound but hidden prefix still supplies them.
        if (prefixPart != null) {
            ascent = prefixPart!!.getAscent()
            descent = prefixPart!!.getDescent()
        } else if (suffixPart != null) {
            ascent = suffixPart!!.getAscent()
            descent = suffixPart!!.getDescent()
        } else {
            ascent = 0f
            descent = 0f
        }
        // Without a child, the suffix starts right after the prefix. For example, prefix 10 and
        // suffix 8 give offsetX 10 and width 18.
        offsetX = paddingLeft + (if (showSuffix) right else left)
        size.x = offsetX + paddingRight
        baseline = ascent
        size.y = baseline + descent
    }

    override fun drawContent(canvas: Canvas, style: String?) {
        if (hasPrefix() || hasSuffix()) {
            // With no container the item is drawn as disabled.
            val enabled = if (getContainer() != null) {
                getContainer()!!.isEnabled()
            } else {
                false
            }
            updateTexts(chooseLabel(style, isActiveType(true), enabled, isSelected()))
        }
        val showPrefix = hasPrefix()
        var suffixTop = 0f
        if (showPrefix) {
            var top = 0f
            if (child != null) {
                // The prefix is centred vertically against the child only when a child exists;
                // otherwise it is drawn at the top edge.
                top = (size.y - prefixPart!!.getHeight()) / 2
            }
            prefixPart!!.draw(canvas, 0f, top)
        }
        if (child != null) {
            // Save and restore keep the child's translation from shifting the suffix drawn
            // afterwards.
            canvas.save()
            canvas.translate(child!!.getPosition().x, child!!.getPosition().y)
            drawChild(canvas, child!!, style)
            canvas.restore()
        }
        if (hasSuffix()) {
            if (child != null) {
                suffixTop = (size.y - suffixPart!!.getHeight()) / 2
            }
            suffixPart!!.draw(canvas, offsetX, suffixTop)
        }
    }

    private fun updateTexts(style: String = "") {
        prefixPart = bindText(prefixPart, buildPrefix(), child, style)
        suffixPart = bindText(suffixPart, buildSuffix(), child, style)
    }

    private fun buildPrefix(): String {
        return if (hidden) {
            ""
        } else {
            ""
        }
    }

    private fun buildSuffix(): String {
        return if (hidden) {
            ""
        } else {
            ""
        }
    }

    /**
     * Shows the prefix for any container that Calculator.isDelimited rejects; otherwise the cast
     * relies on that check and follows showsOpening.
     */
    fun hasPrefix(): Boolean {
        if (!Calculator.isDelimited(getContainer())) {
            return true
        }
        return (getContainer() as DelimitedNode).showsOpening()
    }

    private fun hasSuffix(): Boolean {
        if (!Calculator.isDelimited(getContainer())) {
            return true
        }
        return (getContainer() as DelimitedNode).showsClosing()
    }

    fun getChild(): FormulaNode? {
        return child
    }

    /**
     * The old child's parent link is cleared before the new child is attached to this item;
     * passing null only detaches.
     */
    fun setChild(child: FormulaNode?) {
        val previous = this.child
        if (previous != null) {
            previous.setParent(null)
        }
        this.child = child
        if (child != null) {
            child.setParent(this)
        }
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun setSelected2(selected2: Boolean) {
        this.selected2 = selected2
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    companion object
}
