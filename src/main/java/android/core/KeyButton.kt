/*
 * Sizes a calculator key that is not focusable or clickable, using the active theme and the keypad
 * around it. The setters store scale, size overrides and selection, and these take effect on the
 * next measure pass. onMeasure finds the keypad through the shared holder lookup and combines
 * theme sizes with the host's scale factors. It rounds fractional pixels up under a size-dependent
 * test and records the insets that the content width and height getters subtract.
 */
package android.core

import android.content.Context
import androidx.appcompat.widget.AppCompatButton

/**
 * Calculator key button.
 */
open class KeyButton(
    context: Context,
    private var owner: RenderContext
) : AppCompatButton(context) {

    companion object {
        /**
         * One lookup is shared by every key through the static helpers.
         */
        private val holders = ParentHolderLookup()

        /** The keypad that [view] lies in (see [ParentHolderLookup.findParentHolder]). */
        @JvmStatic
        fun findHolderVia(view: android.view.View): BaseKeypadView? = holders.findParentHolder(view)

        /** The keypad's extra space for [view]: per column when [isScale], else per row (see [ParentHolderLookup.getOffset]). */
        @JvmStatic
        fun getOffset(view: android.view.View, isScale: Boolean): Float = holders.getOffset(view, isScale)
    }

    private var selected = false
    private var scale = 1

    private var leftInset = 0
    private var topInset = 0
    private var rightInset = 0
    private var bottomInset = 0

    private var baseSize = 0
    private var overrideSize = 0
    private var innerSize = 0
    private var fontScale = 0f

    init {
        applyDefaults()
    }

    private fun applyDefaults() {
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = false
        setBackgroundDrawable(null)

        fontScale = 1f
        scale = 1
        overrideSize = -1
    }

    fun setScale(scale: Int) {
        this.scale = scale
    }

    fun getScale(): Int = scale
    fun setOverrideSize(size: Int) {
        this.overrideSize = size
    }

    fun getTopInset(): Int = topInset

    fun getOwner(): RenderContext = owner

    fun setFontScale(scale: Float) {
        this.fontScale = scale
    }

    fun setBaseSize(baseSize: Int) {
        this.baseSize = baseSize
    }

    fun setKeySelected(selected: Boolean) {
        this.selected = selected
    }

    fun isKeySelected(): Boolean = selected

    fun getLeftInset(): Int = leftInset

    /**
     * -1 is the reset value from applyDefaults and means no override, so the base size applies.
     */
    fun resolveSize(): Int = if (overrideSize == -1) baseSize else overrideSize

    fun setInnerSize(innerSize: Int) {
        this.innerSize = innerSize
    }

    /**
     * Both getters use the insets from the last measure pass, so they are stale until onMeasure
     * has run.
     */
    fun getContentHeight(): Int = height - bottomInset

    fun getContentWidth(): Int = width - rightInset

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val host = AppHost.instance
        val theme = host.getTheme(owner)!!
        val ctx = findHolderVia(this)!!

        // MINIMAL keypads use the SHORT theme sizes.
        var angle = ctx.layoutSource
        if (angle == AngleMode.MINIMAL) angle = AngleMode.SHORT

        // Each theme size has one key for a selected key and one for an unselected key. Only the
        // font size is multiplied by fontScale.
        val fontBase = (if (selected)
            theme.getSize("30", angle)
        else
            theme.getSize("39", angle)) * fontScale

        val baseHeight = if (selected)
            theme.getSize("31", angle)
        else
            theme.getSize("40", angle)

        val widthVal = if (selected)
            theme.getSize("33", angle)
        else
            theme.getSize("41", angle)

        val heightVal = if (selected)
            theme.getSize("34", angle)
        else
            theme.getSize("42", angle)

        val minM = host.getMinScale(owner)
        val maxM = host.getMaxScale(owner)

        // Widths scale by the host minimum factor and heights by the maximum one.
        val effectiveWidth = widthVal * minM
        val effectiveHeight = heightVal * maxM

        val sourceText = (fontBase + getOffset(this, selected)) * minM

        val textWidth = (sourceText * scale + scale * effectiveWidth)
        var measuredWidth = textWidth.toInt()

        val wFrac = textWidth - measuredWidth
        // Rounds up when the fraction crosses a whole number between size times it and
        // size-plus-one times it. A width of 10.4 with size 2 compares 0 against 1, so it becomes
        // 11. With size 1 it compares 0 against 0 and stays 10.
        if ((resolveSize() * wFrac).toInt() < (wFrac * (resolveSize() + 1)) .toInt()) {
            measuredWidth++
        }

        val totalHeight = baseHeight * maxM + effectiveHeight
        var measuredHeight = totalHeight.toInt()

        val hFrac = totalHeight - measuredHeight
        if ((innerSize * hFrac).toInt() < (hFrac * (innerSize + 1)).toInt()) {
            measuredHeight++
        }

        // SHORT and WIDE put all vertical spacing below the content, while other modes split it.
        // Horizontal spacing is split with the odd pixel on the right, so 5.0 gives 2 on the left
        // and 3 on the right.
        if (angle == AngleMode.SHORT || angle == AngleMode.WIDE) {
            leftInset = (effectiveWidth / 2).toInt()
            topInset = 0
            rightInset = effectiveWidth.toInt() - leftInset
            bottomInset = effectiveHeight.toInt()
        } else {
            leftInset = (effectiveWidth / 2).toInt()
            topInset = (effectiveHeight / 2).toInt()
            rightInset = effectiveWidth.toInt() - leftInset
            bottomInset = effectiveHeight.toInt() - topInset
        }

        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
    }
}
