/*
 * Abstract full-screen overlay for a paged tour. It paints a scrim, up to three outlined buttons
 * near the bottom (previous on the left, next or a last-page button on the right) and a centered
 * page counter. Callers set the page count and current page before layout; onLayout then builds
 * each needed label and rectangle once, passing the rectangle through the subclass's adjustRect,
 * and onDraw paints them. A tap on a button passes index 0, 1 or 2 to the click listener, and a
 * true result dismisses the dialog given through setDialog. clearLabels drops the buttons so that
 * the next layout rebuilds them.
 */
package android.core

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import java.util.Locale

import kotlin.math.min

abstract class PageIndicatorView : View {
    private var pageCount = 0
    private var currentPage = 0
    private val strokePaint: Paint
    private val textPaint: Paint
    private val fillPaint: Paint
    /**
     * The three rects stay null until onLayout builds them and are cleared together with their
     * labels, so a non-null rect always has its label set.
     */
    private var leftRect: RectF? = null
    private var rightRect: RectF? = null
    private var centerRect: RectF? = null
    private var leftLabel: FormatSpec? = null
    private var rightLabel: FormatSpec? = null
    private var centerLabel: FormatSpec? = null
    /**
     * Creation time in milliseconds, used to ignore taps during the first 300 ms.
     */
    private val creationTime: Long
    private var dialog: Dialog? = null
    private var backgroundPaint: Paint? = null
    private var clickListener: ((Int) -> Boolean)? = null
    private var touchEnabled: Boolean = true

    constructor(context: Context) : super(context) {
        ViewHelper.requireView(this, true)
        val uiHelper = UiHelper
        // The paints are built once here: a 1 dp white stroke for button outlines, white text at
        // the theme's medium size for the counter, and the scrim paint for the background.
        val strokeWidth = uiHelper.dpToPx(1f)
        this.strokePaint = Paint()
        strokePaint.setColor(Color.WHITE)
        strokePaint.setStrokeWidth(strokeWidth)
        strokePaint.setStyle(Paint.Style.STROKE)
        this.textPaint = Paint()
        textPaint.setColor(Color.WHITE)
        val textSizeTha = uiHelper.getThemeTextSize(android.R.attr.textAppearanceMedium)
        textPaint.setTextSize(textSizeTha.toFloat())
        this.fillPaint = Paint()
        fillPaint.setColor(Color.BLACK)
        fillPaint.setStyle(Paint.Style.FILL)
        this.creationTime = System.currentTimeMillis()
        this.backgroundPaint = createPaint()

        touchEnabled = true
        this.setOnTouchListener(OnTouchListener { view: View?, event: MotionEvent? ->
            this.handleTouch(view, event)
        })
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    fun createPaint(): Paint {
        val overlayPaint = Paint()
        val overlayColor = UiDefaults.scrimColor
        overlayPaint.setColor(overlayColor)
        return overlayPaint
    }


    /**
     * Returns the highest top edge among the built buttons, or Float.MAX_VALUE when there are
     * none; for example, tops of 870 and 900 give 870.
     */
    fun getMinTop(): Float {
        val topLeft = if (leftRect != null) leftRect!!.top else Float.Companion.MAX_VALUE
        val topRight = if (rightRect != null) rightRect!!.top else Float.Companion.MAX_VALUE
        val topCenter = if (centerRect != null) centerRect!!.top else Float.Companion.MAX_VALUE
        return min(topLeft, min(topRight, topCenter))
    }

    fun setClickListener(listener: ((Int) -> Boolean)?) {
        this.clickListener = listener
    }


    override fun onDraw(canvas: Canvas) {
        val width = this.width.toFloat()
        val height = this.height.toFloat()
        canvas.drawRect(0f, 0f, width, height, this.backgroundPaint!!)

        val margin = UiHelper.dpToPx(10f)
        if (leftRect != null) {
            // Each label is drawn 10 dp inside its rect's corner, which matches the 10 dp padding
            // added around each label in onLayout.
            val x = leftRect!!.left + margin
            val y = leftRect!!.top + margin
            drawRoundedBackground(canvas, leftRect)
            leftLabel!!.draw(canvas, x, y)
        }
        if (rightRect != null) {
            val x = rightRect!!.left + margin
            val y = rightRect!!.top + margin
            drawRoundedBackground(canvas, rightRect)
            rightLabel!!.draw(canvas, x, y)
        }
        if (centerRect != null) {
            val x = centerRect!!.left + margin
            val y = centerRect!!.top + margin
            drawRoundedBackground(canvas, centerRect)
            centerLabel!!.draw(canvas, x, y)
        }
        this.drawPageNumber(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val newWidth = right - left
        val newHeight = bottom - top

        val uiHelper = UiHelper
        val textSize = uiHelper.getThemeTextSize(android.R.attr.textAppearanceMedium).toFloat()
        val minMargin = uiHelper.dpToPx(25f)
        val minPadding = uiHelper.dpToPx(10f)

        var labelTop: Float
        var labelLeft: Float
        var labelRight: Float
        var labelBottom: Float
        var rect: RectF

        // A button is built only while its label is null, so later layouts keep the old rects even
        // if the size changes, until clearLabels resets them.
        if (this.hasPrevious() && this.leftLabel == null) {
            val text = TextDecoder.decodeString("")
            this.leftLabel = createUppercaseLabel(text, textSize)
            leftLabel!!.layout()
            // Example with minMargin 50 px, minPadding 20 px and a 100×40 label in a 1000 px tall
            // view: bottom is 950, top is 950−40−40 = 870, left is 50 and right is 50+40+100 =
            // 190.
            labelLeft = minMargin.toFloat()
            labelBottom = (newHeight - minMargin).toFloat()
            labelTop = labelBottom - 2 * minPadding - leftLabel!!.getHeight()
            labelRight = minMargin + 2 * minPadding + leftLabel!!.getWidth()
            rect = RectF(labelLeft, labelTop, labelRight, labelBottom)
            this.leftRect = rect
            this.leftRect = this.adjustRect(rect)
        }
        if (this.hasNext() && this.rightLabel == null) {
            val text = LabelDecoder.decodeString("")
            this.rightLabel = createUppercaseLabel(text, textSize)
            rightLabel!!.layout()
            // The right button is anchored to the right edge: with the same sizes in an 800 px
            // wide view, right is 750 and left is 750−40−100 = 610.
            labelRight = (newWidth - minMargin).toFloat()
            labelLeft = labelRight - 2 * minPadding - rightLabel!!.getWidth()
            labelBottom = (newHeight - minMargin).toFloat()
            labelTop = labelBottom - 2 * minPadding - rightLabel!!.getHeight()
            rect = RectF(labelLeft, labelTop, labelRight, labelBottom)
            this.rightRect = rect
            this.rightRect = this.adjustRect(rect)
        }
        // For any one currentPage, hasNext and isLastPage exclude each other, so the last-page
        // button, which takes the same bottom-right place as the next button, is never built in
        // the same pass.
        if (this.isLastPage && this.centerLabel == null) {
            val text = TextDecoder.decodeString("")
            this.centerLabel = createUppercaseLabel(text, textSize)
            centerLabel!!.layout()
            labelRight = (newWidth - minMargin).toFloat()
            labelLeft = labelRight - 2 * minPadding - centerLabel!!.getWidth()
            labelBottom = (newHeight - minMargin).toFloat()
            labelTop = labelBottom - 2 * minPadding - centerLabel!!.getHeight()
            rect = RectF(labelLeft, labelTop, labelRight, labelBottom)
            this.centerRect = rect
            this.centerRect = this.adjustRect(rect)
        }
    }

    fun drawPageNumber(canvas: Canvas) {
        // The page number is one-based: currentPage 2 with pageCount 5 gives text that starts with
        // 3 and ends with 5.
        val text = (this.currentPage + 1).toString() + "" + this.pageCount
        val textWidth = this.textPaint.measureText(text)
        val metrics = this.textPaint.getFontMetrics()
        val canvasWidth = canvas.getWidth()
        val x = (canvasWidth - textWidth) / 2f
        // The counter is lined up with the previous or next button; if neither exists, as on a
        // single page that only has the center button, nothing is drawn.
        val referenceRect = (if (leftRect != null) leftRect else rightRect) ?: return

        val buttonTop = referenceRect.top
        val buttonBottom = referenceRect.bottom
        // centerY is the text's top when its ascent-plus-descent height is centered in the button:
        // with top 870, bottom 950, ascent −30 and descent 8 it is 870 + (80−30−8)/2 = 891, so the
        // baseline y is 891 + 30 = 921.
        val centerY = buttonTop + (buttonBottom - buttonTop - (-metrics.ascent) - metrics.descent) / 2f
        val y = centerY + (-metrics.ascent)
        val padding = UiHelper.dpToPx(20f)
        val rect = RectF(
            x - padding, y - (-metrics.ascent) - padding,
            x + textWidth + padding, y + metrics.descent + padding
        )
        // The counter is drawn only if its box, padded by 20 dp on each side, intersects no
        // button.
        if (!overlapsAnyRect(rect)) {
            canvas.drawText(text, x, y, this.textPaint)
        }
    }

    open fun overlapsAnyRect(rect: RectF): Boolean {
        if (leftRect != null && RectF.intersects(leftRect!!, rect)) {
            return true
        }
        if (rightRect != null && RectF.intersects(rightRect!!, rect)) {
            return true
        }
        if (centerRect != null && RectF.intersects(centerRect!!, rect)) {
            return true
        }
        return false
    }

    fun drawRoundedBackground(canvas: Canvas, rect: RectF?) {
        // The corner radius is a fifteenth of the height, for example 6 px for a 90 px tall
        // button; the black fill is drawn first and the white stroke outline on top of it.
        val radius = rect!!.height() / 15f
        val fillPaint = Paint(this.strokePaint)
        fillPaint.setStyle(Paint.Style.FILL)
        fillPaint.setColor(Color.BLACK)
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        canvas.drawRoundRect(rect, radius, radius, this.strokePaint)
    }

    open fun clearLabels() {
        this.leftRect = null
        this.rightRect = null
        this.centerRect = null
        this.leftLabel = null
        this.rightLabel = null
        this.centerLabel = null
        // Layout is requested so that onLayout rebuilds the buttons for the current page, and
        // invalidate redraws the view without them in the meantime.
        this.requestLayout()
        this.invalidate()
    }

    /**
     * Receives each computed button rect and returns the rect that is stored, drawn and
     * hit-tested.
     */
    abstract fun adjustRect(rect: RectF): RectF

    private fun hasPrevious(): Boolean {
        return currentPage > 0
    }

    fun hasNext(): Boolean {
        return currentPage < this.pageCount - 1
    }

    val isLastPage: Boolean
        get() = this.currentPage == this.pageCount - 1

    fun createLabel(localizationKey: String, textSize: Float): FormatSpec {
        val localizedText = Localizer.getString(localizationKey)
        val label = FormatSpec(
            ColorKeys.DEFAULT,
            localizedText, "sans-serif", "sans-serif", "sans-serif", textSize,
            "", null, 2
        )
        label.setTextColor(Color.WHITE)
        return label
    }

    fun createUppercaseLabel(localizationKey: String, textSize: Float): FormatSpec {
        var localizedText = Localizer.getString(localizationKey)
        if (!localizedText.startsWith("")) {
            localizedText = localizedText.uppercase(Locale.ROOT)
        }
        val label = FormatSpec(
            ColorKeys.DEFAULT,
            localizedText, "sans-serif", "sans-serif", "sans-serif", textSize,
            null, null, 0
        )
        label.setTextColor(Color.WHITE)
        return label
    }

    companion object {
        /** Shows [content] in a tour dialog; [onDismiss] runs when the dialog closes. */
        @JvmStatic
        fun attach(content: PageIndicatorView, onDismiss: (() -> Unit)?) {
            DialogPresenter().showDialog(content, onDismiss)
        }
    }

    private fun handleTouch(view: View?, event: MotionEvent?): Boolean {
        if (!touchEnabled)
            return true
        // Only ACTION_DOWN goes on to the hit test; every other action returns false.
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> Unit // Diblokir selama 300 ms setelah view dibuat

            else -> return false
        }

        // Within 300 ms of creation, a down event returns false without calling the listener.
        if (System.currentTimeMillis() > creationTime + 300) {
            var processed = false
            // Each rect that contains the touch calls the listener with its index, and where rects
            // overlap the last hit sets processed. A hit requires the click listener to be set,
            // and a true result requires the dialog to be set.
            if (leftRect != null && leftRect!!.contains(event.x, event.y)) {
                processed = clickListener!!.invoke(0)
            }
            if (rightRect != null && rightRect!!.contains(event.x, event.y)) {
                processed = clickListener!!.invoke(1)
            }
            if (centerRect != null && centerRect!!.contains(event.x, event.y)) {
                processed = clickListener!!.invoke(2)
            }
            if (processed) dialog!!.dismiss()
            // After the 300 ms delay, every down event is consumed, even one that hits no button.
            return true
        }
        return false
    }
}
