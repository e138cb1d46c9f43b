/*
 * Lays out and draws a node made of an optional primary text on the left, an optional child
 * element and an optional secondary text on the right, separated by scaled space widths. onLayout
 * measures these parts, places the child and records primaryWidth and textEndX, which drawContent
 * and dispatchTouch then use to place the texts and route taps. Text renderers are built lazily
 * and cached; setting a text or running onLayout drops the cache, and later obtain calls only
 * update the color key. A tap on a label whose ActionType2 isn't NONE goes to the session; other
 * taps go to the child, shifted into its coordinates.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

class LabeledTextNode(formatSettings: FormatSettings) : LayoutElement(formatSettings) {
    private var child: LayoutElement? = null
    private var primaryText: String? = null
    private var secondaryText: String? = null
    private var primaryWidth = 0.0f
    private var textEndX = 0.0f
    private var primaryColor = ActionType2.NONE
    private var secondaryColor = ActionType2.NONE

    /**
     * A null cache means the renderer is rebuilt on the next obtain call.
     */
    private var cachedPrimaryLayout: TextLayoutRenderer? = null
    private var cachedSecondaryLayout: TextLayoutRenderer? = null

    private var scale2 = 1.0f
    private var secondaryScale = 1.0f
    private var hideText = false
    private var secondaryHidden = false

    override fun drawContent(canvas: Canvas, label: String?) {
        val effectiveLabel = super.chooseLabel(label, super.isActiveType(true), false, isSelected())
        // Each renderer's top is placed its height above the baseline, so its bottom rests on the
        // node's baseline.
        obtainPrimaryLayout(effectiveLabel)?.run {
            draw(canvas, 0.0f, baseline - height)
        }
        obtainSecondaryLayout(effectiveLabel)?.run {
            draw(canvas, textEndX, baseline - height)
        }

        child?.let {
            // The canvas is translated to the child's position and then restored, so the child
            // draws in its own coordinates.
            canvas.save()
            canvas.translate(it.position.x, it.position.y)
            drawChild(canvas, it, label)
            canvas.restore()
        }
    }

    override fun onLayout() {
        super.initPaint()
        // The caches are dropped so the renderers are rebuilt with the text size of the freshly
        // set-up paint.
        cachedPrimaryLayout = null
        cachedSecondaryLayout = null
        
        child?.let {
            it.scale = scale
            it.onLayout()
        }

        // Each gap is one space width: scale2 scales the gap after the primary text, and
        // secondaryScale scales the gap before the secondary text.
        val scaledSpacePrimary = paint!!.measureText(" ") * scale2
        val scaledSpaceSecondary = paint!!.measureText(" ") * secondaryScale

        val primary = obtainPrimaryLayout(null)
        val startX = if (primary != null) {
            primary.measure()
            primaryWidth = primary.getWidth()
            primaryWidth + scaledSpacePrimary
        } else {
            primaryWidth = 0.0f
            0.0f
        }

        val secondary = obtainSecondaryLayout(null)
        val secondaryWidth = (secondary?.let {
            it.measure()
            // The secondary gap counts toward the width only when there is a child. For example,
            // with primary 40, space 5, child 100 and secondary 30: startX is 45, childEnd is 145,
            // size.x is 180 and textEndX is 150.
            it.getWidth() + (if (child != null) scaledSpaceSecondary else 0.0f)
        } ?: 0.0f)

        child?.let {
            it.setPosition(startX, 0.0f)
            val childEnd = startX + it.size.x
            size.x = childEnd + secondaryWidth
            size.y = it.size.y
            baseline = it.baseline
            textEndX = childEnd + scaledSpaceSecondary
        } ?: run {
            size.x = startX + secondaryWidth
            baseline = -paint!!.ascent()
            size.y = baseline + paint!!.descent()
            textEndX = startX + scaledSpaceSecondary
        }
    }

    fun obtainPrimaryLayout(prefix: String?): TextLayoutRenderer? {
        if (primaryText == null) {
            return null
        }
        // hideText forces an empty prefix, and the prefix is what the renderer gets as its color
        // key.
        val effectivePrefix = if (hideText) "" else prefix
        var result = cachedPrimaryLayout
        if (result == null) {
            val font = getFontSpec()!!
            result = TextLayoutRenderer(
                getContext().renderSettings,
                primaryText,
                font.getText(),
                font.getText(),
                font.getText(),
                paint!!.textSize.toInt(),
                effectivePrefix,
                null,
                0
            )
            cachedPrimaryLayout = result
            result.layout()
        } else {
            result.setColorKey(effectivePrefix)
        }
        return result
    }

    fun obtainSecondaryLayout(prefix: String?): TextLayoutRenderer? {
        if (secondaryText == null) {
            return null
        }
        // Caches and refreshes in the same way as obtainPrimaryLayout, with secondaryHidden in the
        // role of hideText.
        val effectivePrefix = if (secondaryHidden) "" else prefix
        var result = cachedSecondaryLayout
        if (result == null) {
            val font = getFontSpec()!!
            result = TextLayoutRenderer(
                getContext().renderSettings,
                secondaryText,
                font.getText(),
                font.getText(),
                font.getText(),
                paint!!.textSize.toInt(),
                effectivePrefix,
                null,
                0
            )
            cachedSecondaryLayout = result
            result.layout()
        } else {
            result.setColorKey(effectivePrefix)
        }
        return result
    }

    override fun dispatchTouch(point: PointF, session: CalculatorSession): Boolean {
        // Only taps in the lower part of the node trigger the side label actions
        val touchYThreshold = baseline - -paint!!.ascent() * 2.0f

        // The threshold equals baseline plus twice the (negative) ascent; with baseline 30 and
        // ascent -12 it is 6, so a tap at y 6 or lower in the node (larger y) with x below
        // primaryWidth fires the primary action. Labels react only after their renderer has been
        // built.
        if (cachedPrimaryLayout != null && primaryColor != ActionType2.NONE && point.x < primaryWidth && point.y >= touchYThreshold) {
            session.onAction(primaryColor, null)
            return true
        }
        // The secondary zone starts at textEndX, so taps in the gap after the child fall through
        // to the child.
        if (cachedSecondaryLayout != null && secondaryColor != ActionType2.NONE && point.x >= textEndX && point.y >= touchYThreshold) {
            session.onAction(secondaryColor, null)
            return true
        }
        return child?.let {
            // This return leaves the function from inside let, so super.dispatchTouch runs only
            // when there is no child.
            return it.dispatchTouch(PointF(point.x - it.position.x, point.y - it.position.y), session)
        } ?: super.dispatchTouch(point, session)
    }

    override fun hitTest(point: PointF, includeStart: Boolean, includeEnd: Boolean): Cursor? {
        // Without a child there is nothing to hit, so null is returned.
        return child?.let {
            it.hitTest(PointF(point.x - it.position.x, point.y - it.position.y), includeStart, includeEnd)
        }
    }

    fun getPrimaryText(): String? {
        return primaryText
    }

    fun getSecondaryText(): String? {
        return secondaryText
    }

    fun getChild(): LayoutElement? {
        return child
    }

    fun setPrimaryText(text: String?) {
        primaryText = text
        cachedPrimaryLayout = null
    }

    fun setSecondaryText(text: String?) {
        secondaryText = text
        cachedSecondaryLayout = null
    }

    fun setChild(child: LayoutElement?) {
        // The old child's parent link is cleared before the new child is attached, so only the
        // current child points back to this node.
        this.child?.parent = null
        this.child = child
        this.child?.parent = this
    }

    fun setPrimaryColor(color: ActionType2) {
        primaryColor = color
    }

    fun setSecondaryColor(color: ActionType2) {
        secondaryColor = color
    }

    // Center of the area taken by the secondary label
    fun getSecondaryCenter(): PointF {
        // The secondary renderer must already be built, or the !! throws. x is midway between
        // textEndX and the right edge, and y is centered between the renderer's top and its line
        // height below the baseline.
        val width = size.x - textEndX
        val height = cachedSecondaryLayout!!.height
        return PointF(
            textEndX + width / 2.0f,
            baseline - height + (height + cachedSecondaryLayout!!.getLineHeight()) / 2.0f
        )
    }

    /**
     * Scale changes take effect at the next onLayout, and the hidden flags at the next obtain
     * call.
     */
    fun setScale2(scale: Float) {
        scale2 = scale
    }

    fun setSecondaryScale(scale: Float) {
        secondaryScale = scale
    }

    fun setSecondaryHidden(hidden: Boolean) {
        secondaryHidden = hidden
    }

    fun setHideText(hide: Boolean) {
        hideText = hide
    }
}
