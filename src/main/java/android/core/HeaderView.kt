/*
 * Draws a single line of text through a FormatSpec and treats touches inside that text's bounds as
 * taps. setText must run before the view is measured, drawn or touched, because onMeasure, onDraw,
 * getBaseline and the touch listener all read formatSpec with !!. onMeasure gives the spec its
 * available width, lays it out and sizes the view from the spec's text width and height. onDraw
 * sets the width again before drawing. The default tap asks a RichTextLayout parent to redo its
 * layout, and subclasses override onTap.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

import app.syredex.CalculatorActivity

open class HeaderView(
    context: Context,
    private val colorKeys: ColorKeys
) : View(context) {

    var formatSpec: FormatSpec? = null
    /**
     * When true, onMeasure ignores an EXACTLY or AT_MOST width and lets the spec fit its own
     * content.
     */
    var forceWrap = false

    open fun onTap() {
        val parentView = parent
        if (parentView is RichTextLayout) {
            parentView.onLayoutChanged()
        }
    }

    init {
        setOnTouchListener { _, event ->
            val spec = formatSpec!!
            // A spec with no bounds leaves the touch unconsumed.
            val bounds = spec.getBounds() ?: return@setOnTouchListener false
            val localX = event.x - paddingLeft
            val localY = event.y - paddingTop
            // The touch is shifted by the padding into text coordinates, and the test is
            // half-open, so a touch exactly on the right or bottom edge counts as outside.
            val isInside = bounds.left <= localX && bounds.right > localX && bounds.top <= localY && bounds.bottom > localY
            if (isInside) {
                // Every event inside the bounds is consumed, so the later ACTION_UP reaches this
                // listener, and only that up event fires onTap.
                if (event.action == MotionEvent.ACTION_UP) {
                    onTap()
                }
                return@setOnTouchListener true
            }
            false
        }
    }

    fun setText(text: String) {
        // Uses the NUL character as the fill character.
        setText(text, '\u0000')
    }

    fun setText(text: String, fillChar: Char) {
        val textSize = UiHelper.instance.getThemeTextSize(textAppearance)
        val labelColor = colorKeys
        formatSpec = FormatSpec(labelColor, text, "sans-serif", "sans-serif-condensed", "Times New Roman", textSize, "", null, 0)
        formatSpec!!.setFillChar(fillChar)
    }

    /**
     * Falls back to View's own baseline when the spec reports no baseline offset.
     */
    override fun getBaseline(): Int = formatSpec!!.baselineOffset?.toInt() ?: super.getBaseline()

    override fun onDraw(canvas: Canvas) {
        // The width is set again on each draw because the laid-out size can differ from the width
        // that onMeasure offered.
        formatSpec!!.setAvailableWidth(width - paddingLeft - paddingRight)
        formatSpec!!.draw(canvas, paddingLeft, paddingTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Example: AT_MOST 300px with 10px padding on each side gives the spec 280px, while
        // UNSPECIFIED or forceWrap makes the spec fit its content.
        if ((widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) && !forceWrap) {
            val totalWidth = MeasureSpec.getSize(widthMeasureSpec)
            formatSpec!!.setAvailableWidth(totalWidth - paddingLeft - paddingRight)
        } else {
            formatSpec!!.fitContent()
        }

        formatSpec!!.prepareLayout()
        // Only EXACTLY keeps the parent's width, and AT_MOST still shrinks to the text: 120px of
        // text plus 10+10 padding measures 140px.
        val measuredWidth = if (widthMode == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            paddingLeft + formatSpec!!.getTextWidth().toInt() + paddingRight
        }
        val measuredHeight = formatSpec!!.textHeight.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
    }

    companion object {
        val textAppearance = android.R.attr.textAppearanceMedium

        /** The factory of the linked header lines of the About pages. */
        @JvmStatic
        val instance: ItemFactory by lazy { ItemFactory() }

        /**
         * These companion helpers only delegate, one to the shared factory and one to
         * CalculatorActivity.
         */
        @JvmStatic
        fun createJob(context: Context, title: String, link: String, code: Int, topic: String): HeaderView =
            instance.createJob(context, title, link, code, topic)

        @JvmStatic
        fun getVersionCode(): Int = CalculatorActivity.versionCode()
    }
}
