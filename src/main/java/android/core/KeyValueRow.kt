/*
 * Lays out and draws a row of three child nodes: a key at 0.8 scale in a left label column with a
 * highlight bar under its label, a value at full scale framed by leading and trailing texts, and
 * an optional extra node at 0.75 scale preceded by a "name = " label. onLayout scales and lays out
 * the children, centres the key column and value against each other vertically, and stores column
 * widths and offsets in fields. drawContent reads those fields and the child positions, so
 * onLayout must run first. The setters reparent children, and all three must be set before layout
 * or drawing.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.max

class KeyValueRow(rootView: NameStrings) : FormulaNode(rootView) {
    private var keyElement: FormulaNode? = null
    private var valueElement: FormulaNode? = null
    private var extraElement: FormulaNode? = null
    private var leadingText: FormatSpec? = null
    private var trailingText: FormatSpec? = null
    /**
     * Width of the leading text after layout; drawContent reuses it to place the extra label.
     */
    private var separatorWidth: Float = 0.0F
    /**
     * Key child width plus the label text width; this is the left column width and the length of
     * the highlight bar.
     */
    private var keyAreaWidth: Float = 0.0F
    /**
     * Y of the highlight bar, one label line (ascent to descent) plus padding below the top, moved
     * down with the key when the value is taller.
     */
    private var highlightTop: Float = 0.0F
    /**
     * Downward shift of the label text when the value is taller than the key column, otherwise
     * zero.
     */
    private var verticalOffset: Float = 0.0F

    override fun onLayout() {
        initPaint()

        // Layout key label
        keyElement!!.scale = scale * 0.8f
        keyElement!!.onLayout()

        // Set value scale
        valueElement!!.scale = scale
        valueElement!!.onLayout()

        // Set extra scale (smaller)
        extraElement!!.scale = scale * 0.75f
        extraElement!!.onLayout()

        // Calculate label area width
        val labelPaint: Paint = createLabelPaint(null)
        val keyWidth: Float = labelPaint.measureText("")
        keyAreaWidth = keyElement!!.size.x + keyWidth
        val padding: Float = measureScaledWidth(labelPaint, 0.2f)
        highlightTop = -labelPaint.ascent() + labelPaint.descent() + padding
        val verticalPadding: Float = measureScaledWidth(labelPaint, 0.3f)
        val extraGap: Float = measureScaledWidth(labelPaint, 0.2f)
        val extraIndent: Float = measureScaledWidth(paint!!, 0.6f)

        // Create texts
        updateTexts()
        // Both texts must be laid out before getWidth is read.
        leadingText!!.layout()
        trailingText!!.layout()
        separatorWidth = leadingText!!.getWidth()

        // Check if extra element should be shown
        val hasExtra: Boolean = hasExtraSection()
        val extraIndentWidth: Float
        if (hasExtra) {
            val extraText: FormatSpec = buildExtraText()
            extraText.layout()
            extraIndentWidth = extraText.getWidth()
        } else {
            extraIndentWidth = 0.0f
        }

        // Center the key column and the value element vertically against each other
        var keyTop: Float = highlightTop + verticalPadding + extraGap
        val totalHeight: Float = verticalPadding + keyTop + extraGap + keyElement!!.size.y
        val rowVerticalOffset: Float

        if (totalHeight > valueElement!!.size.y) {
            rowVerticalOffset = (totalHeight - valueElement!!.size.y) / 2
            verticalOffset = 0.0f
        } else {
            val centerOffset: Float = (valueElement!!.size.y - totalHeight) / 2
            verticalOffset = centerOffset
            highlightTop += centerOffset
            keyTop += centerOffset
            rowVerticalOffset = 0.0f
        }

        // Position key element
        keyElement!!.setPosition(keyWidth, keyTop)

        // Position value element
        var x: Float = keyAreaWidth + extraIndent + separatorWidth + 0.0f
        valueElement!!.setPosition(x, rowVerticalOffset)

        x += valueElement!!.size.x + separatorWidth
        if (hasExtra) {
            x += extraIndent + extraIndentWidth
            // The extra node's baseline is placed at 1.2 times the value baseline plus the row
            // shift, e.g. baseline 50 and shift 10 give 70.
            val extraY: Float = valueElement!!.baseline * 1.2f + rowVerticalOffset
            extraElement!!.setPosition(x, extraY - extraElement!!.baseline)
            x += extraElement!!.size.x
        }

        // Width ends at the last child's right edge; without the extra node it still includes the
        // trailing separator width.
        size.x = x

        // Total height is the lowest bottom edge of the children
        val maxBottom: Float = keyElement!!.position.y + keyElement!!.size.y
        val valueBottom: Float = valueElement!!.position.y + valueElement!!.size.y
        val extraBottom: Float = if (hasExtra) extraElement!!.position.y + extraElement!!.size.y else 0.0f
        // A hidden extra node contributes 0, so it never raises the height.
        size.y = max(maxBottom, max(valueBottom, extraBottom))

        // Calculate baseline position
        baseline = valueElement!!.position.y + valueElement!!.baseline
    }

    override fun drawContent(canvas: Canvas, styleName: String?) {
        val typeNumeric: Boolean = isActiveType(true)
        // isFlagEnabled is always false, so the extra style is chosen with that flag off.
        val effectiveStyle: String? = chooseLabel(styleName, isValueKind && typeNumeric, false, isSelected())
        val extraStyle: String? = chooseLabel(styleName, isFlagEnabled && typeNumeric, false, isSelected())
        val keyGap: Float = measureScaledWidth(paint!!, 0.6f)

        // Label area (highlighted background)
        val labelPaint: Paint = createLabelPaint(styleName)
        val labelTextX: Float = (keyAreaWidth - labelPaint.measureText("")) / 2 + (0.0f)
        canvas.drawText("", labelTextX, verticalOffset + -labelPaint.ascent(), labelPaint)

        val bgPaint: Paint = tintPaint(paint!!, styleName)
        val underlineHeight: Float = measureScaledWidth(labelPaint, 0.3f)
        // The bar spans the key column, starting at highlightTop with a height of 0.3 scaled by
        // the label paint.
        canvas.drawRect(0.0f, highlightTop, keyAreaWidth + 0.0f, underlineHeight + highlightTop, bgPaint)

        canvas.drawText("", (0.0f), keyElement!!.position.y + -labelPaint.ascent(), labelPaint)

        // Key element
        val keyStyle: String? = chooseLabel(styleName, isKeyKind && typeNumeric, false, isSelected())
        drawChildAt(canvas, keyElement!!, keyStyle)

        // Value area
        var valueX: Float = keyAreaWidth + keyGap + 0.0f
        // Texts are rebound on every draw with the current style, or "86" when none is given.
        updateTexts(styleName ?: "86")
        // Drawn in the gap between the key column and the value, matching the x used for the value
        // in onLayout.
        leadingText!!.draw(canvas, valueX, valueElement!!.position.y)

        drawChildAt(canvas, valueElement!!, effectiveStyle)

        valueX = valueElement!!.position.x + valueElement!!.size.x
        trailingText!!.draw(canvas, valueX, valueElement!!.position.y)

        // Extra area (optional)
        if (hasExtraSection()) {
            // Mirrors onLayout: after the value come the separator width and the indent, then the
            // label, then the extra node.
            val extraX: Float = valueX + (separatorWidth + keyGap)
            val extraText: FormatSpec = buildExtraText()
            // The label is not stored, so it is rebuilt and laid out on each draw.
            extraText.layout()
            extraText.setText(extraStyle)
            // The label's y is derived from the extra node's baseline and the label's own ascent
            // so the two line up.
            extraText.draw(canvas, extraX, extraElement!!.position.y + extraElement!!.baseline - extraText.getAscent())
            drawChildAt(canvas, extraElement!!, extraStyle)
        }
    }

    // Label of the key element's container, or empty when it is a placeholder
    val keyName: String
        get() {
            val kn = keyElement!!.container
            // Non-container parents, placeholder containers and containers with a null label all
            // give an empty name.
            if (kn is ContainerNode && !CellRules.isPlaceholder(kn)) {
                val explicitName: String = (kn).getLabel() ?: ""
                return explicitName
            }
            return ""
        }

    fun getKeyElement(): FormulaNode? = keyElement

    fun getValueElement(): FormulaNode? = valueElement

    fun getExtraElement(): FormulaNode? = extraElement

    /**
     * The old child is detached before the new one is attached, so a replaced node no longer has
     * this row as parent.
     */
    fun setKeyElement(keyElement: FormulaNode?) {
        this.keyElement?.setParent(null)
        this.keyElement = keyElement
        keyElement?.setParent(this)
    }

    fun setValueElement(valueElement: FormulaNode?) {
        this.valueElement?.setParent(null)
        this.valueElement = valueElement
        valueElement?.setParent(this)
    }

    fun setExtraElement(extraElement: FormulaNode?) {
        this.extraElement?.setParent(null)
        this.extraElement = extraElement
        extraElement?.setParent(this)
    }

    /**
     * A null style becomes an empty string before binding.
     */
    private fun updateTexts(valueStyleName: String? = "86") {
        leadingText = bindText(leadingText, "", valueElement, valueStyleName ?: "")
        trailingText = bindText(trailingText, "", valueElement, valueStyleName ?: "")
    }

    private val isValueKind: Boolean
        get() = container!!.getKind() == NodeKind.RIGHT_CHILD

    private val isKeyKind: Boolean
        get() = container!!.getKind() == NodeKind.LEFT_CHILD

    private val isFlagEnabled: Boolean
        get() = false

    // Check if extra section should be displayed:
    // - extraElement's container is not a placeholder
    // - or container is in active state
    private fun hasExtraSection(): Boolean {
        // Shown when the extra node's container is not a placeholder, or when this row's container
        // is active.
        val extraEmpty: Boolean = CellRules.isPlaceholder(extraElement!!.container)
        val shouldShow: Boolean = !extraEmpty || container!!.isActive
        return shouldShow
    }

    // Label drawn before the extra element: key name followed by " = "
    private fun buildExtraText(): FormatSpec {
        val keyName: String = keyName
        // For key name "n" this gives "n = ".
        val labelText: String = "${keyName} = "
        // The 0.75 factor matches the scale given to the extra node in onLayout.
        val extraTextSize: Float = paint!!.textSize * 0.75f
        return FormatSpec(
            context.getThemeSource(),
            labelText,
            "sans-serif",
            "sans-serif-condensed",
            "Times New Roman",
            extraTextSize,
            "86",
            null,
            0
        )
    }

    private fun createLabelPaint(styleName: String?): Paint {
        // The paint is copied, so changing its size and colour leaves the shared paint untouched.
        val pCopy: Paint = Paint(paint!!)
        pCopy.textSize = paint!!.textSize * 0.8f
        if (styleName != null) {
            val theme: Theme? = AppHost.instance.getTheme(context.getThemeSource())
            // With a style name, a theme must exist; the base colour is kept when the style has no
            // integer value.
            val color: Int? = theme!!.getIntegerValue(styleName)
            if (color != null) {
                pCopy.color = color
            }
        }
        return pCopy
    }

    companion object
}
