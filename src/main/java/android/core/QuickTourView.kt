/*
 * Draws a quick tour overlay: a glowing circle cut into the scrim around a target (chart, input
 * panel, scroll view, keypad or a command button) with white text labels placed next to it, and
 * animates the move when the page changes. updateTarget turns a Page into targetCenter and radius
 * through targetRect. loadPages builds currentItems from a run of Messages keys, and onDraw draws
 * the glow and then the labels at computeBubblePosition. setTarget saves the old center, radius
 * and labels and starts a TickerThread from 0 to animDuration. setProgress stores each tick and
 * calls postInvalidate, and onDraw interpolates between the old and new target. Animation state is
 * read and written inside synchronized(this).
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

class QuickTourView(context: Context, var page: Page) : PageIndicatorView(context) {

    // Progress animation for page change from previous page to the current page
    // if a previous page exists
    var previousPage: Page? = null
    /**
     * targetCenter and radius stay null until updateTarget runs, in onLayout or setTarget;
     * adjustRect, overlapsAnyRect, onDraw and computeBubblePosition use `!!` on them.
     */
    var targetCenter: PointF? = null
    var previousRadius: Float? = null
    var previousItems: MutableList<FormatSpec>? = null
    var currentItems: MutableList<FormatSpec>? = null
    /**
     * A radius of 0 means no target was found; setTarget, onLayout and onDraw all stop early on
     * it.
     */
    var radius: Float? = null
    var animThread: TickerThread? = null
    var previousCenter: PointF? = null
    /**
     * -1 in both fields means no animation; during one, animProgress counts from 0 up to
     * animDuration.
     */
    var animDuration = -1
    var animProgress = -1
    /**
     * Uses the CLEAR transfer mode, so drawing with it erases pixels instead of painting, which
     * punches a hole in the scrim.
     */
    var clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        clearPaint.setStyle(Paint.Style.FILL)
        clearPaint.setColor(-1)
        clearPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        gradientPaint.setStyle(Paint.Style.FILL)
    }

    /**
     * Returns the width given to each label: the full screen width in portrait, half of it in
     * landscape, minus 25dp on each side. For example, a 1080px portrait screen at 3px per dp
     * gives 1080 - 2*75 = 930px.
     */
    fun hasPrevious(): Float {
        val ui = UiHelper.instance
        val pageSpacing = ui.dpToPx(25f)
        var screenSize = ui.getScreenSize(false)
        var maxWidth: Int
        if (ui.isPortrait()) {
            maxWidth = screenSize.x
        } else {
            maxWidth = screenSize.x / 2
        }
        return maxWidth - 2 * pageSpacing
    }

    /**
     * Clears only the animation snapshot, so isAnimating becomes false and onDraw goes back to the
     * still drawing; targetCenter, radius and currentItems are kept.
     */
    fun reset() {
        synchronized(this) {
            animThread = null
            animProgress = -1
            previousPage = null
            animDuration = -1
            previousCenter = null
            previousRadius = null
            previousItems = null
        }
    }

    /**
     * A null rect means the target is missing. That case sets center (0,0) and radius 0, which
     * callers read as "not found".
     */
    fun updateTarget(target: Page) {
        val targetRect = targetRect(target)
        if (targetRect == null) {
            targetCenter = PointF(0f, 0f)
            radius = 0f
            return
        }
        targetCenter = PointF((targetRect.left + targetRect.right).toFloat() / 2f, (targetRect.top + targetRect.bottom).toFloat() / 2f)
        if (target.anchorType == AnchorType.CHART) {
            // The half-height is an Int division done before the float multiply. A 101px tall
            // chart gives 50 * 2 = 100, and a 40px input gives 20 * 2.5 = 50.
            radius = (targetRect.bottom - targetRect.top) / 2 * 2f
        } else if (target.anchorType == AnchorType.INPUT) {
            radius = (targetRect.bottom - targetRect.top) / 2 * 2.5f
        } else if (target.anchorType == AnchorType.SCROLL) {
            radius = (targetRect.bottom - targetRect.top) / 2 * 2.5f
        } else {
            // Buttons and the keypad size the glow from half their width: an 81px button gives 40
            // * 1.4 = 56.
            radius = (targetRect.right - targetRect.left) / 2 * 1.4f
        }
    }

    fun isAnimating(): Boolean {
        // Monitors are reentrant, so this lock is safe to take again from setTarget and onDraw,
        // which already hold it.
        return synchronized(this) { animThread != null }
    }

    /**
     * Replaces currentItems with a new list instead of clearing it, so the list saved in
     * previousItems by setTarget is left as it was.
     */
    fun loadPages(target: Page) {
        currentItems = ArrayList()
        var anchorName: String
        if (target.anchorType == AnchorType.COMMAND) {
            anchorName = target.command!!.name
        } else {
            anchorName = target.anchorType.name
        }
        var session = SessionController.instance!!
        var key = "quickTour.page." + anchorName + "" + session.getMode() + ".text"
        // A mode-specific text is used when Messages has one; otherwise the key falls back to the
        // anchor name alone.
        if (!Messages.hasKey(key)) {
            key = "quickTour.page." + anchorName + ".text"
        }
        val textSize = UiHelper.instance.getThemeTextSize(android.R.attr.textAppearanceMedium).toFloat()
        // Paging. Load all pages
        var i = 1
        var pageKey = key
        // Extra pages use the base key with a suffix that starts at 2 (key, key2, key3, ...) and
        // stop at the first missing key. If even the base key is missing, no labels are loaded.
        while (Messages.hasKey(pageKey)) {
            val label = createLabel(pageKey, textSize)
            label.setWidth(hasPrevious().toInt())
            label.layout()
            currentItems!!.add(label)
            pageKey = "${key}${++i}"
        }
    }

    /**
     * Linear interpolation by animProgress/animDuration. For start 100, end 300, duration 40 and
     * progress 10, the result is 100 + 200/40*10 = 150.
     */
    fun interpolate(start: Float, end: Float): Float {
        return start + ((end - start) / animDuration * animProgress)
    }

    /**
     * Adds spacing only between labels, not before the first. Heights 30, 40 and 50 with spacing
     * 12 give 120 + 24 = 144; an empty list gives 0.
     */
    fun totalHeight(target: List<FormatSpec>): Float {
        val pageSpacing = getPageSpacing()
        return target.foldIndexed(0f,
            { i, total, x -> total + x.getHeight() + (if (i > 0) pageSpacing else 0f) })
    }

    fun drawPages(canvas: Canvas, target: List<FormatSpec>, currentCenter: PointF,
                  alpha: Int) {
        // Always white, with only the alpha changing for the fades.
        val color = Color.argb(alpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE))
        val pageSpacing = getPageSpacing()
        val textTL = computeBubblePosition(target, currentCenter)
        var textY = textTL.y
        for (item in target) {
            // applyColor changes the label itself, so the alpha stays set on it until the next
            // draw.
            item.applyColor(color)
            item.draw(canvas, textTL.x, textY)
            textY += item.getHeight() + pageSpacing
        }
    }

    fun drawGlow(canvas: Canvas, x: Float, y: Float, radius: Float) {
        // Clear the scrim under the highlight before drawing the glow
        canvas.drawCircle(x, y, radius, clearPaint)
        // The highlight color fills the inner 60% of the radius and then blends into the scrim
        // color at the edge, so the glow melts into the overlay.
        gradientPaint.setShader(RadialGradient(x, y, radius,
            intArrayOf(UiDefaults.getHighlightColor(), UiDefaults.getHighlightColor(), UiDefaults.getScrimColor()),
            floatArrayOf(0f, 0.6f, 1.0f),
            Shader.TileMode.CLAMP))
        canvas.drawCircle(x, y, radius, gradientPaint)
    }

    /**
     * Returns the top-left corner of the label stack, based on the glow radius and the stack
     * height from totalHeight.
     */
    fun computeBubblePosition(target: List<FormatSpec>, currentCenter: PointF): PointF {
        val ui = UiHelper.instance
        val pageSpacing = ui.dpToPx(30f)
        val pageSpacingV = ui.dpToPx(20f)
        val pageStartRadius = radius!! + pageSpacing
        val pageStartX = ui.dpToPx(25f)
        val totalHeight = totalHeight(target)
        val currentCenterV = currentCenter.y
        var textTLY = 0f
        var textTLX = 0f
        if (ui.isPortrait()) {
            val maxHeight = getMinTop() - pageSpacingV
            // Portrait puts the text below the glow, 30dp past its edge, when it fits above
            // getMinTop() minus 20dp; otherwise it goes above the glow. For center y 400, radius
            // 100 and a 90px gap, the text starts at 590 when 590 + height fits.
            if (currentCenterV + pageStartRadius + totalHeight <= maxHeight) {
                textTLY = currentCenterV + pageStartRadius
            } else {
                textTLY = currentCenterV - pageStartRadius - totalHeight
            }
            textTLX = pageStartX
        } else {
            val maxYL = ui.getScreenSize(true).x / 2
            // In landscape, a target in the right half gets its text on the left, one label width
            // (half the screen) back from the glow, but never closer than 25dp to the left edge. A
            // target in the left half gets its text on the right.
            if (currentCenter.x > maxYL) {
                textTLX = currentCenter.x - pageStartRadius - maxYL
                if (textTLX < pageStartX) {
                    textTLX = pageStartX
                }
            } else {
                textTLX = currentCenter.x + pageStartRadius
            }
            val maxHeight = getMinTop().toInt() - pageSpacingV
            // Lines the stack's top up with the top of the glow; if that would pass the limit, the
            // stack's bottom is set on the limit instead.
            textTLY = if (currentCenter.y - radius!! + totalHeight < maxHeight) {
                currentCenter.y - radius!!
            } else {
                maxHeight - totalHeight
            }
            // The 25dp horizontal margin is also used as the smallest top offset.
            if (textTLY < pageStartX) {
                textTLY = pageStartX
            }
        }
        return PointF(textTLX, textTLY)
    }

    /**
     * Every branch turns the anchor's bounds into this view's coordinates through
     * getRelativePosition.
     */
    fun targetRect(target: Page): Rect? {
        val targetRect: Rect
        if (target.anchorType == AnchorType.CHART) {
            val ui = UiHelper.instance
            val vm = ui.getCalculatorViewModel()!!
            val chartV = vm.keypad.getChartView()!!
            val chartElement = chartV.getLayoutModel()!!
            val approxSize = kotlin.math.min(chartElement.getSize().x.toInt(), chartV.getWidth())
            // Uses the radius from before this update, since updateTarget calls this first. The
            // chart box is at least about 0.8 times that radius wide.
            val chartSize = kotlin.math.max(approxSize, ((radius ?: 0f) * 0.39999998f * 2).toInt())
            val originChart = ui.getRelativePosition(chartV, this, 0, 0)
            targetRect = Rect(originChart.x, originChart.y, originChart.x + chartSize, originChart.y + chartV.getHeight())
        } else if (target.anchorType == AnchorType.INPUT) {
            val ui = UiHelper.instance
            val vm = ui.getCalculatorViewModel()!!
            // Aim at the left edge of the text
            val inputPanel = vm.keypad.getInputPanel()!!
            val targetHorizontalPivot = kotlin.math.max(getMinTop2(), 0)
            // Keeps at least 1.2 times the radius of panel width to the right of the pivot. If the
            // panel has no items, getMinTop2 returns Int.MAX_VALUE and this clamp brings it back
            // inside the panel: width 600 and radius 50 give 480.
            val horizontalPivot = kotlin.math.min(targetHorizontalPivot, inputPanel.getWidth() - ((radius ?: 0f) * 0.6f * 2).toInt())
            val originInput = ui.getRelativePosition(inputPanel, this, 0, 0)
            targetRect = Rect(originInput.x + horizontalPivot, originInput.y, originInput.x + inputPanel.getWidth(), originInput.y + inputPanel.getHeight())
        } else if (target.anchorType == AnchorType.SCROLL) {
            val ui = UiHelper.instance
            val vm = ui.getCalculatorViewModel()!!
            val inputPanel = vm.keypad.getScrollView()!!
            val originInput = ui.getRelativePosition(inputPanel, this, 0, 0)
            targetRect = Rect(originInput.x, originInput.y, originInput.x + inputPanel.getWidth(), originInput.y + inputPanel.getHeight())
        } else if (target.anchorType == AnchorType.KEYPAD) {
            val ui = UiHelper.instance
            val vm = ui.getCalculatorViewModel()!!
            val keypad = vm.keypad
            val b = keypad.computeBounds()
            val pivot = ui.getRelativePosition(keypad, this, b.left.toInt(), b.top.toInt())
            targetRect = Rect(pivot.x, pivot.y, pivot.x + b.width().toInt(),
                pivot.y + b.height().toInt())
        } else {
            val ui = UiHelper.instance
            val vm = ui.getCalculatorViewModel()!!
            val calcView = vm.calculatorView!!
            val button = calcView.getActionView(target.command!!)
            // A command with no action view dismisses the whole tour dialog, and the null return
            // makes updateTarget set radius 0.
            if (button == null) {
                // Button not found: close the popup
                val d = getDialog()!!
                d.dismiss()
                return null
            }
            val originButton = ui.getRelativePosition(button, this, 0, 0)
            targetRect = Rect(originButton.x, originButton.y, originButton.x + button.getWidth(), originButton.y + button.getHeight())
        }
        return targetRect
    }

    public override fun adjustRect(rect: RectF): RectF {
        // Prevent the tooltip text from obscuring the target
        if (rect.top >= targetCenter!!.y + radius!! || rect.left >= targetCenter!!.x + radius!! || rect.right <= targetCenter!!.x - radius!!) {
            return rect
        }
        val ui = UiHelper.instance
        val border = ui.getCalculatorViewModel()!!
        // Target on the left half of the view
        if (targetCenter!!.x <= border.getWidth() / 2) {
            // Move the tooltip to the right of the target
            val pivot = targetCenter!!.x + radius!! + ui.dpToPx(25f) / 4
            return RectF(pivot, rect.top, pivot + rect.width(), rect.bottom)
        } else {
            // Move the tooltip to the left of the target
            val pivot = targetCenter!!.x - radius!! - ui.dpToPx(25f) / 4
            return RectF(pivot - rect.width(), rect.top, pivot, rect.bottom)
        }
    }

    public override fun overlapsAnyRect(rect: RectF): Boolean {
        if (super.overlapsAnyRect(rect)) {
            return true
        }
        // Adds the glow's bounding square to the areas that the parent class treats as taken.
        val targetBounds = RectF(targetCenter!!.x - radius!!, targetCenter!!.y - radius!!,
            targetCenter!!.x + radius!!, targetCenter!!.y + radius!!)
        return targetBounds.intersects(rect.left, rect.top, rect.right, rect.bottom)
    }

    fun getPageSpacing(): Float {
        // Half of 25dp, used as the vertical gap between stacked labels.
        return UiHelper.instance.dpToPx(25f) / 2
    }

    fun getMinTop2(): Int {
        val ui = UiHelper.instance
        val vm = ui.getCalculatorViewModel()!!
        val inputPanel = vm.keypad.getInputPanel()!!
        // Smallest textStartX among the input panel items, truncated to Int; stays Int.MAX_VALUE
        // when there are none.
        var minTop = Int.MAX_VALUE
        for (item in inputPanel.getItems()!!) {
            minTop = kotlin.math.min(minTop, item.textStartX.toInt())
        }
        return minTop
    }

    fun setTarget(newPage: Page) {
        synchronized(this) {
            // The snapshot has to be taken before updateTarget overwrites targetCenter and radius,
            // or the animation would start and end at the same point.
            clearLabels()
            previousPage = page
            previousCenter = targetCenter
            previousRadius = radius
            previousItems = currentItems
            page = newPage
            updateTarget(newPage)
            // When the new target is missing, the page and snapshot are still swapped, but no
            // labels are loaded and no animation starts.
            if (radius!! == 0f) {
                // Target not found
                return
            }
            loadPages(newPage)
            // Any ticker still running is interrupted before a new one is made, so only the newest
            // animation goes on.
            if (isAnimating()) {
                animThread!!.interrupt()
            }
            // Animation needs an earlier center, so the first target is just drawn in place.
            if (previousCenter != null) {
                val ui = UiHelper.instance
                val speed = ui.dpToPx(SPEED_FACTOR)
                // Duration in ticks is distance divided by SPEED_FACTOR in pixels. At 2px per dp
                // the speed is 0.7px per tick, so a 350px move takes 500 ticks.
                animDuration = (ui.distance(previousCenter!!, targetCenter!!) / speed).toInt()
                animProgress = 0
                animThread = TickerThread(0, animDuration, 1, TickHandler(this), FinishHandler(this), null)
                animThread!!.start()
            }
        }
    }

    fun setProgress(value: Int) {
        synchronized(this) {
            animProgress = value
            // postInvalidate is used because it may be called from a thread other than the UI
            // thread.
            postInvalidate()
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(this) {
            if (isAnimating()) {
                val centerX = interpolate(previousCenter!!.x, targetCenter!!.x)
                val centerY = interpolate(previousCenter!!.y, targetCenter!!.y)
                val glowRadius = interpolate(previousRadius!!, radius!!)
                if (glowRadius == 0f) {
                    return
                }
                drawGlow(canvas, centerX, centerY, glowRadius)
                // Old labels fade from alpha 255 to 0 over the first 50 ticks at the old center,
                // and new labels fade in over the last 50 at the new center. Progress 25 gives
                // alpha 127. If animDuration is under 100, the ranges overlap and the fade-out
                // wins because it is checked first.
                if (animProgress < 50) {
                    val alpha = ((50 - animProgress.toFloat()) / 50 * 255).toInt()
                // Fade out old pages
                    drawPages(canvas, previousItems!!, previousCenter!!, alpha)
                } else if (animProgress >= animDuration - 50) {
                    val alpha = ((animProgress - animDuration + 50.toFloat()) / 50 * 255).toInt()
                    // Fade in new pages
                    drawPages(canvas, currentItems!!, targetCenter!!, alpha)
                }
            } else {
                if (radius!! == 0f) {
                    return
                }
                drawGlow(canvas, targetCenter!!.x, targetCenter!!.y, radius!!)
                drawPages(canvas, currentItems!!, targetCenter!!, 255)
            }
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        synchronized(this) {
            // Positions depend on the layout, so the target and labels are rebuilt on each layout
            // pass.
            updateTarget(page)
            if (radius!! == 0f) {
                return
            }
            loadPages(page)
        }
    }

    companion object {
        // Used to compute the duration of the animation between pages
        val SPEED_FACTOR = 0.35f

        /**
         * Static entry points that forward to reset and setProgress on the given view.
         */
        @JvmStatic
        fun resetView(el: QuickTourView) {
            el.reset()
        }
        @JvmStatic
        fun setProgressView(el: QuickTourView, progress: Int) {
            el.setProgress(progress)
        }
    }
}
