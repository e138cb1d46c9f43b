/*
 * Maps BigDecimal chart values to screen pixels around the inherited center point, picks the grid
 * and label step sizes, and draws both axes with break marks, ticks, axis titles and number
 * labels. updateScene derives spanX and spanY from startValue and endValue, unless setRangeIfValid
 * has fixed them, and turns the spans into pixels-per-unit scales. Until setSteps is called,
 * updateScene also refills the step fields through updateSpanY and then interruptThread or
 * setStepsFromValue. drawAxes reads those steps and scales, so updateScene or setSteps must run
 * before it; every coordinate helper also needs center to be non-null. Two shared Paint objects
 * are built once in init and restyled during each drawAxes call.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

/**
 * Widens the derived span so the data does not touch the edges: a raw span of 10 becomes 13.
 */
private const val DEFAULT_CHART_RANGE_MULTIPLIER = 1.3f

abstract class AxisChartView(context: Context) : InteractiveGridView(context) {
    /**
     * Set only by setSteps; while it stays false, each updateScene call recomputes every step
     * field.
     */
    private var initialized = false
    /**
     * Set only by a successful setRangeIfValid; once true, updateScene stops deriving spans from
     * startValue and endValue.
     */
    private var rangeSet = false

    /**
     * Shared by axis lines, ticks, titles and number labels; drawAxes changes its stroke, color,
     * size and typeface as it goes, so the order of those changes matters.
     */
    private var labelPaint: Paint? = null
    /**
     * Copy of labelPaint at a smaller size, passed with it to buildLabel and drawLabel.
     */
    private var smallPaint: Paint? = null

    /**
     * Spacing of the number labels on the horizontal axis; stepY, which decides the long ticks
     * there, is set equal to it by setStepsFromValue and interruptThread.
     */
    var stepX: BigDecimal? = null
    var stepY: BigDecimal? = null
        private set

    /**
     * Spacing of the number labels on the vertical axis.
     */
    private var gridStepX: BigDecimal? = null
    /**
     * Spacing of the ticks on the horizontal axis.
     */
    var gridStepY: BigDecimal? = null
        private set

    /**
     * Spacing of the ticks on the vertical axis.
     */
    var gridStepYSecondary: BigDecimal? = null
        private set
    var startValue: BigDecimal? = null
        private set
    /**
     * Vertical ticks at whole multiples of this value are drawn long.
     */
    var majorY: BigDecimal? = null
        private set

    var endValue: BigDecimal? = null
        private set
    /**
     * Never below 1e-100 once updateScene has run, so dividing by it cannot fail; it is 0.0 before
     * that.
     */
    var xPixelsPerUnit: Double = 0.0
        private set
    var yPixelsPerUnit: Double = 0.0
        private set
    private var xLabel: String? = null
    private var yLabel: String? = null

    var spanX: BigDecimal? = null
        private set
    var spanY: BigDecimal? = null
        private set

    /**
     * Builds the paints at construction, so they exist before any drawAxes call.
     */
    init {
        startThread()
    }

    private fun startThread() {
        labelPaint = Paint()
        labelPaint!!.isAntiAlias = true
        labelPaint!!.textSize = AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
        labelPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        // Paint(labelPaint) copies its settings, so smallPaint starts out bold italic and only its
        // text size is changed.
        smallPaint = Paint(labelPaint)
        smallPaint!!.isAntiAlias = true
        smallPaint!!.textSize = labelPaint!!.textSize * 0.7777778f
    }

    override fun updateScene(firstInit: Boolean, rangeChanged: Boolean) {
        // Spans are derived only when no explicit range was accepted and both ends are set;
        // otherwise the existing spans are kept.
        if (!rangeSet && startValue != null && endValue != null) {
            val rawSpan = try {
                val g1 = model.logQuotient(startValue!!, DecimalMath.helper.bigStep)
                val g2 = model.logQuotient(endValue!!, DecimalMath.helper.bigStep)
                model.nthRoot(model.add2(g1, g2), DecimalMath.helper.bigStep)
            } catch (e: CalcException) {
                if (endValue!! > startValue!!) {
                    endValue!!
                } else {
                    startValue!!
                }
            }

            val span = rawSpan.multiply(
                BigDecimal.valueOf(DEFAULT_CHART_RANGE_MULTIPLIER.toDouble()),
                mathContext
            )
            spanX = span
            spanY = span
        }
        // A missing or zero span is replaced with DecimalMath.helper.bigD, so the divisions below
        // never divide by zero.
        if (spanX == null || spanX!!.compareTo(BigDecimal.ZERO) == 0) spanX = DecimalMath.helper.bigD
        if (spanY == null || spanY!!.compareTo(BigDecimal.ZERO) == 0) spanY = DecimalMath.helper.bigD
        val widthPx = contentWidth.toLong()
        // Scale = content width / span / bigStep. This uses the full model precision, then
        // converts to a double for the pixel math.
        xPixelsPerUnit = BigDecimal.valueOf(widthPx).divide(
            spanX,
            mathContext
        ).divide(DecimalMath.helper.bigStep, mathContext).toDouble()
        if (xPixelsPerUnit <= 1e-100) xPixelsPerUnit = 1e-100
        // The vertical scale is also taken from the content width, so equal spans give the same
        // scale on both axes.
        yPixelsPerUnit = BigDecimal.valueOf(widthPx).divide(spanY, mathContext)
            .divide(DecimalMath.helper.bigStep, mathContext).toDouble()
        if (yPixelsPerUnit <= 1e-100) yPixelsPerUnit = 1e-100
        // Runs until setSteps marks the view initialized. updateSpanY fills the vertical step
        // fields, and the isUnlocked branch fills the horizontal ones.
        if (!initialized) {
            updateSpanY()
            if (isUnlocked) {
                interruptThread()
            } else {
                setStepsFromValue()
            }
        }
        invalidate()
    }

    // Picks a 1/2/5-style step from the power of ten of the vertical span
    private fun updateSpanY() {
        // Writes only the vertical fields: gridStepYSecondary gets the bare power of ten, and
        // gridStepX and majorY get the chosen factor times it.
        var exponent = model.getDigitCount(spanY!!)
        val one = BigDecimal.ONE
        // Scales spanY by ten to the minus exponent; an exponent of 2 multiplies by 0.01.
        val mantissa = spanY!!.multiply(one.scaleByPowerOfTen(-exponent), mathContext)
        val factor = if (mantissa > DecimalMath.helper.bigD) {
            DecimalMath.helper.bigStep
        } else if (mantissa > DecimalMath.helper.bigStep) {
            one
        } else {
            // Lowering the exponent in the last branch makes gridStepYSecondary one power of ten
            // smaller.
            exponent--
            DecimalMath.helper.bigD
        }
        gridStepYSecondary = one.scaleByPowerOfTen(exponent)
        gridStepX = factor.multiply(gridStepYSecondary, mathContext)
        majorY = gridStepX
    }

    /**
     * Divides spanX by bigG. If the quotient is above bigStep, it takes the steps from
     * setStepsFromValue and scales gridStepY and stepX back up by bigG. Otherwise it builds them
     * from the floored model.log of the quotient; in both cases stepY ends equal to stepX.
     */
    private fun interruptThread() {
        val availableSpace = model.divide2(spanX!!, DecimalMath.helper.bigG)
        if (availableSpace > DecimalMath.helper.bigStep) {
            setStepsFromValue(availableSpace)
            gridStepY = model.multiply2(gridStepY!!, DecimalMath.helper.bigG)
            stepX = model.multiply2(stepX!!, DecimalMath.helper.bigG)
            stepY = stepX
            return
        }
        val step = model.log(availableSpace, DecimalMath.helper.bigStep).setScale(0, RoundingMode.FLOOR)
        val power = model.logQuotient(DecimalMath.helper.bigStep, step)
        gridStepY = model.multiply2(
            model.divide2(power, DecimalMath.helper.bigX),
            DecimalMath.helper.bigG
        )
        stepX = model.multiply2(
            model.divide2(power, DecimalMath.helper.bigStep),
            DecimalMath.helper.bigG
        )
        stepY = stepX
    }

    /**
     * Linear map: with center.x 200 and 50 px per unit, x = 2 lands at pixel 300.
     */
    fun toPixelX(x: Double): Double = center!!.x + xPixelsPerUnit * x
    fun toPixelXFromDecimal(x: BigDecimal): Double = center!!.x + xPixelsPerUnit * x.toDouble()
    /**
     * Subtracts because screen y grows downward: with center.y 300 and 50 px per unit, y = 2 lands
     * at pixel 200.
     */
    fun toPixelY(y: Double): Double = center!!.y - yPixelsPerUnit * y
    fun toPixelYFromDecimal(y: BigDecimal): Double = center!!.y - yPixelsPerUnit * y.toDouble()

    /**
     * Inverse of toPixelX. It needs updateScene to have run, because dividing by a 0.0 scale makes
     * BigDecimal throw ArithmeticException.
     */
    fun pixelXToValue(px: Double): BigDecimal {
        val offset = px - center!!.x
        return BigDecimal.valueOf(offset).divide(BigDecimal.valueOf(xPixelsPerUnit), mathContext)
    }

    fun pixelYToValue(py: Double): BigDecimal {
        val offset = center!!.y - py  // screen Y down, number line Y up
        return BigDecimal.valueOf(offset).divide(BigDecimal.valueOf(yPixelsPerUnit), mathContext)
    }

    /**
     * Only stores the ends. They change the spans on the next updateScene, and only while no
     * setRangeIfValid call has succeeded; a null end skips the derivation.
     */
    fun setRange(x1: BigDecimal?, x2: BigDecimal?) {
        startValue = x1
        endValue = x2
    }

    /**
     * Both lengths are multiples of 5 dp, converted to pixels: 20 dp and 6 dp.
     */
    val labelSpacing: Float get() = AppHost.instance.dpToPx(5f) * 4f
    val tickLength: Float get() = AppHost.instance.dpToPx(5f) * 1.2f

    /**
     * Returns -1 when py lies above center on screen, 1 when below, and 0 when equal.
     */
    fun compareYToBound(py: Double): Int {
        val origin = center!!
        return when {
            py < origin.y -> -1
            py > origin.y -> 1
            else -> 0
        }
    }

    /**
     * Returns -1 when px lies left of center, 1 when right, and 0 when equal.
     */
    fun compareXToBound(px: Double): Int {
        val origin = center!!
        return when {
            px < origin.x -> -1
            px > origin.x -> 1
            else -> 0
        }
    }

    /**
     * Keeps the axis position at least 12.5 dp inside the padding. It differs from center.x only
     * when the origin lies outside that band, which compareXToBound then reports.
     */
    val clampedX: Double
        get() {
            val limit = AppHost.instance.dpToPx(5f).toDouble() * 2.5
            return min(max(center!!.x, paddingLeft + limit), width - paddingRight - limit)
        }

    val clampedY: Double
        get() {
            val limit = AppHost.instance.dpToPx(5f).toDouble() * 2.5
            return min(max(center!!.y, paddingTop + limit), height - paddingBottom - limit)
        }

    fun setXLabel(label: String?) {
        xLabel = label
    }

    fun setYLabel(label: String?) {
        yLabel = label
    }

    // Picks a 1/2/5-style step from the power of ten of the given span
    fun setStepsFromValue(n: BigDecimal = spanX!!) {
        var exponent = model.getDigitCount(n)
        val one = BigDecimal.ONE
        val mantissa = n.multiply(one.scaleByPowerOfTen(-exponent), mathContext)
        val factor = if (mantissa > DecimalMath.helper.bigD) {
            DecimalMath.helper.bigStep
        } else if (mantissa > DecimalMath.helper.bigStep) {
            one
        } else {
            exponent--
            DecimalMath.helper.bigD
        }
        gridStepY = one.scaleByPowerOfTen(exponent)
        stepX = factor.multiply(gridStepY, mathContext)
        stepY = stepX
    }

    /**
     * Stores all six steps as given and marks the view initialized, so updateScene stops
     * overwriting them. drawAxes later dereferences stepX and divides by the others.
     */
    fun setSteps(
        n1: BigDecimal?,
        n2: BigDecimal?,
        n3: BigDecimal?,
        n4: BigDecimal?,
        n5: BigDecimal?,
        n6: BigDecimal?
    ) {
        stepX = n1
        gridStepX = n2
        gridStepY = n3
        gridStepYSecondary = n4
        stepY = n5
        majorY = n6
        initialized = true
    }

    /**
     * Converts the content's left edge to a value and rounds up to a multiple of stepX. With an
     * edge value of -3.7 and a step of 0.5: -7.4 becomes -7, giving -3.5.
     */
    private fun computeFirstXValue(): BigDecimal {
        return BigDecimal.valueOf(
            (getContentLeft().toDouble() - center!!.x) / xPixelsPerUnit
        ).divide(stepX, mathContext).setScale(0, RoundingMode.CEILING).multiply(stepX)
    }

    /**
     * Same rounding as computeFirstXValue, but against gridStepY, the horizontal tick spacing.
     */
    fun computeFirstXTick(): BigDecimal {
        return BigDecimal.valueOf(
            (getContentLeft().toDouble() - center!!.x) / xPixelsPerUnit
        ).divide(gridStepY, mathContext).setScale(0, RoundingMode.CEILING).multiply(gridStepY)
    }

    /**
     * Value at the content's bottom edge, rounded up to a multiple of gridStepX: the lowest
     * vertical label position that is still inside the content.
     */
    private fun computeFirstYValue(): BigDecimal {
        return BigDecimal.valueOf(
            -(contentHeight + getContentTop().toDouble() - center!!.y) / yPixelsPerUnit
        ).divide(gridStepX, mathContext).setScale(0, RoundingMode.CEILING).multiply(gridStepX)
    }

    /**
     * Same as computeFirstYValue, but against gridStepYSecondary, the vertical tick spacing.
     */
    fun computeFirstYSecondary(): BigDecimal {
        return BigDecimal.valueOf(
            -(contentHeight + getContentTop().toDouble() - center!!.y) / yPixelsPerUnit
        ).divide(gridStepYSecondary, mathContext).setScale(0, RoundingMode.CEILING)
            .multiply(gridStepYSecondary)
    }

    /**
     * n1 must be positive, or Checks.check fails. Both values must lie within the inclusive
     * ChartLimits bounds; if they do not, nothing changes and the method returns false.
     */
    fun setRangeIfValid(n1: BigDecimal, n2: BigDecimal): Boolean {
        Checks.check(n1.signum() == 1)
        val limits = ChartLimits.bounds
        if (n1 >= limits.limitValue && n1 <= limits.precisionValue && n2 >= limits.limitValue && n2 <= limits.precisionValue) {
            spanX = n1
            spanY = n2
            rangeSet = true
            return true
        }
        return false
    }

    fun drawDashedLine(
        canvas: Canvas,
        startX: Double,
        startY: Double,
        endX: Double,
        endY: Double,
        lineWidthDp: Float,
        paint: Paint
    ) {
        // Dash and gap are equal, each lineWidthDp converted to whole pixels. The caller's paint
        // keeps this effect and the stroke style after the call.
        val dashPx = AppHost.instance.dpToPx(lineWidthDp).toInt()
        paint.setPathEffect(DashPathEffect(floatArrayOf(dashPx.toFloat(), dashPx.toFloat()), 0f))
        paint.setStyle(Paint.Style.STROKE)

        val path = Path()
        path.moveTo(startX.toInt().toFloat(), startY.toInt().toFloat())
        path.lineTo(endX.toInt().toFloat(), endY.toInt().toFloat())

        canvas.drawPath(path, paint)
    }

    /**
     * Fraction of spanX times half the width: with a content width of 400 and n at half of spanX,
     * the result is 100 px.
     */
    fun valueToHalfWidth(n: BigDecimal): Double {
        return contentWidth.toDouble() * n.divide(spanX, mathContext).toDouble() / 2.0
    }

    fun drawAxes(
        canvas: Canvas,
        showLabels: Boolean,
        showArrows: Boolean
    ) {
        val contentWidth_ = contentWidth
        val contentHeight_ = contentHeight
        val contentLeft_ = getContentLeft()
        val contentTop_ = getContentTop()

        val host = AppHost.instance
        val arrowLength = host.dpToPx(8f).toDouble()
        val tickLen = host.dpToPx(5f).toDouble()
        val labelGap = arrowLength / 2.0

        // Paint.ascent is negative above the baseline, so it is negated to get a positive height.
        val ascent = -labelPaint!!.ascent().toDouble()
        val descent = labelPaint!!.descent().toDouble()
        val bodyLen = host.dpToPx(5f)

        // Full text line height, used to make room for the axis titles.
        val xLabelTop = ascent + descent

        val cx = clampedX
        val cy = clampedY

        // Truncated to whole pixels so the one-pixel lines stay sharp.
        val axisStroke = host.dpToPx(1f).toInt().toFloat()
        labelPaint!!.strokeWidth = axisStroke

        val theme = host.getTheme(RenderContext.APP)!!
        val axisColor: Int = theme.getIntegerValue("")!!
        labelPaint!!.strokeWidth = axisStroke
        labelPaint!!.color = axisColor

        val intersect = cx.toFloat()
        val intersect1 = cy.toFloat()
        val bottomEdge = contentTop_ + contentHeight_
        val rightEdge = contentLeft_ + contentWidth_

        // Vertical axis; broken with a double slash when the origin is off screen
        val ySide = compareYToBound(cy)
        if (ySide == 0) {
            canvas.drawLine(intersect, bottomEdge.toFloat(), intersect, contentTop_.toFloat(), labelPaint!!)
        } else {
            val arrowGap = bodyLen * 1.2f
            // A value of -1 means the clamp pulled cy above the origin, so the gap is placed above
            // cy; a value of 1 places it below.
            val displacement = if (ySide == -1) {
                intersect1 - bodyLen * 4f - arrowGap
            } else {
                intersect1 + bodyLen * 4f
            }
            canvas.drawLine(intersect, contentTop_.toFloat(), intersect, displacement, labelPaint!!)
            val gapEnd = displacement + arrowGap
            canvas.drawLine(intersect, gapEnd, intersect, bottomEdge.toFloat(), labelPaint!!)

            // The slashes are drawn thicker, and the width is reset afterwards because later lines
            // reuse this paint.
            labelPaint!!.strokeWidth = axisStroke * 2.5f

            val arr = bodyLen * 1.5f
            val ext = arr / 2f * 2f
            val right = intersect + arr
            val left = intersect - arr

            canvas.drawLine(right, displacement - ext, left, displacement + ext, labelPaint!!)
            canvas.drawLine(right, gapEnd - ext, left, gapEnd + ext, labelPaint!!)

            labelPaint!!.strokeWidth = axisStroke
        }

        // Horizontal axis; broken the same way
        val xSide = compareXToBound(cx)
        if (xSide == 0) {
            canvas.drawLine(contentLeft_.toFloat(), intersect1, rightEdge.toFloat(), intersect1, labelPaint!!)
        } else {
            val arrowGap = bodyLen * 1.2f
            // A value of -1 means the origin lies right of the visible axis, so the gap sits left
            // of cx.
            val displacement = if (xSide == -1) {
                intersect - bodyLen * 4f - arrowGap
            } else {
                intersect + bodyLen * 4f
            }
            canvas.drawLine(contentLeft_.toFloat(), intersect1, displacement, intersect1, labelPaint!!)
            val gapEnd = displacement + arrowGap
            canvas.drawLine(gapEnd, intersect1, rightEdge.toFloat(), intersect1, labelPaint!!)

            labelPaint!!.strokeWidth = axisStroke * 2.5f

            val arr = bodyLen * 1.5f
            val ext = arr / 2f * 2f
            val bot = intersect1 + arr
            val top = intersect1 - arr

            canvas.drawLine(displacement - ext, bot, displacement + ext, top, labelPaint!!)
            canvas.drawLine(gapEnd - ext, bot, gapEnd + ext, top, labelPaint!!)

            labelPaint!!.strokeWidth = axisStroke
        }

        // Draws arrowheads at the top end of the vertical axis and the right end of the horizontal
        // axis.
        if (showArrows) {
            val top = contentTop_.toFloat()
            val arrowBase = top + bodyLen
            canvas.drawLine(intersect - bodyLen, arrowBase, intersect, top, labelPaint!!)
            canvas.drawLine(intersect + bodyLen, arrowBase, intersect, top, labelPaint!!)
            val tailX = rightEdge.toFloat()
            val tailX2 = tailX - bodyLen
            canvas.drawLine(tailX2, intersect1 - bodyLen, tailX, intersect1, labelPaint!!)
            canvas.drawLine(tailX2, intersect1 + bodyLen, tailX, intersect1, labelPaint!!)
        }

        val labelLength = host.dpToPx(1.2f)
        val tickHalf = host.dpToPx(3f)

        // Ticks along the horizontal axis
        var xTick = computeFirstXTick()
        val axisEnd = rightEdge - bodyLen
        var rightLimit = min((width - paddingRight).toFloat(), axisEnd).toDouble()
        // Keeps ticks 6 bodyLen clear of a break drawn left of cx; exclusionRight does the same
        // for a break on the right.
        if (xSide == -1) {
            rightLimit = min(rightLimit, (intersect - bodyLen * 6f).toDouble())
        }
        var exclusionRight = if (xSide == 1) (intersect + bodyLen * 6f).toDouble() else 0.0
        var px = 0.0
        while (px <= rightLimit) {
            if (!DecimalMath.helper.isZero(xTick)) {
                px = toPixelXFromDecimal(xTick)
                if (px > exclusionRight && px < rightLimit) {
                    // Ticks at whole multiples of stepY get the longer 3 dp half length; the
                    // others get 1.2 dp.
                    if (DecimalMath.helper.isInteger(xTick.divide(stepY, mathContext))) {
                        canvas.drawLine(
                            px.toFloat(), intersect1 - tickHalf, px.toFloat(),
                            intersect1 + tickHalf, labelPaint!!
                        )
                    } else {
                        canvas.drawLine(
                            px.toFloat(), intersect1 - labelLength, px.toFloat(),
                            intersect1 + labelLength, labelPaint!!
                        )
                    }
                }
            }
            xTick = xTick.add(gridStepY)
        }

        // Ticks along the vertical axis
        var yTick = computeFirstYSecondary()
        var topLimit = (paddingTop + bodyLen).toDouble()
        // Mirrors the horizontal case: ticks keep 6 bodyLen away from a break drawn below or above
        // cy.
        if (ySide == 1) {
            topLimit = max(topLimit, (intersect1 + bodyLen * 6f).toDouble())
        }
        var tickBottomLimit = (height - paddingBottom).toDouble()
        if (ySide == -1) {
            tickBottomLimit = min(tickBottomLimit, (intersect1 - bodyLen * 6f).toDouble())
        }
        var py = height.toDouble()
        while (py >= topLimit) {
            if (!DecimalMath.helper.isZero(yTick)) {
                py = toPixelYFromDecimal(yTick)
                if (py > topLimit && py < tickBottomLimit) {
                    // Ticks at whole multiples of majorY are drawn long.
                    if (DecimalMath.helper.isInteger(yTick.divide(majorY, mathContext))) {
                        canvas.drawLine(
                            intersect - tickHalf, py.toFloat(), intersect + tickHalf,
                            py.toFloat(), labelPaint!!
                        )
                    } else {
                        canvas.drawLine(
                            intersect - labelLength, py.toFloat(), intersect + labelLength,
                            py.toFloat(), labelPaint!!
                        )
                    }
                }
            }
            yTick = yTick.add(gridStepYSecondary)
        }

        val labelPad = host.dpToPx(10f).toDouble()
        val labelBodyWidth = host.dpToPx(8f).toDouble()

        // Restores the bold-italic title style before the axis titles are drawn.
        labelPaint!!.textSize = host.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
        labelPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)

        var xLabelAbove = false
        var xLabelAtLeft = false
        var xLabelWidth = 0.0
        var yLabelRight = false
        var yLabelAtBottom = false

        if (showLabels) {
            if (xLabel != null) {
                // The title goes below when the axis is too close to the top and above when it is
                // too close to the bottom; otherwise it goes above unless endValue is
                // non-positive.
                xLabelAbove = when {
                    cy < paddingTop + xLabelTop -> false
                    cy > height - paddingBottom - xLabelTop -> true
                    else -> endValue == null || DecimalMath.helper.isPositive(endValue!!)
                }
                val labelY = if (xLabelAbove) cy - descent - labelBodyWidth else cy + ascent + labelBodyWidth
                xLabelWidth = labelPaint!!.measureText(xLabel).toDouble()
                var labelX = rightEdge - xLabelWidth
                // Move the label to the left edge when it would collide with the vertical axis
                if (labelX <= cx + (if (ySide != 0) bodyLen * 1.5f else 0f)) {
                    labelX = contentLeft_.toDouble()
                    xLabelAtLeft = true
                }
                canvas.drawText(xLabel!!, labelX.toFloat(), labelY.toFloat(), labelPaint!!)
            }

            if (yLabel != null) {
                // The title's width plus padding decides whether it fits on either side of the
                // vertical axis.
                val offsetBody = labelPad + labelPaint!!.measureText(yLabel)
                yLabelRight = when {
                    // The title goes right when there is no room on the left and left when there
                    // is no room on the right; otherwise it goes right unless startValue is
                    // non-positive.
                    cx < paddingLeft + offsetBody -> true
                    cx > width - paddingRight - offsetBody -> false
                    else -> startValue == null || DecimalMath.helper.isPositive(startValue!!)
                }
                val labelX = if (yLabelRight) {
                    cx + labelPad
                } else {
                    cx - labelPad - labelPaint!!.measureText(yLabel)
                }
                var labelY = contentTop_ + ascent
                // Move the label to the bottom when it would collide with the horizontal axis
                if (labelY + descent >= cy - (if (xSide != 0) bodyLen * 1.5f else 0f)) {
                    labelY = height - paddingBottom - descent
                    yLabelAtBottom = true
                }
                canvas.drawText(yLabel!!, labelX.toFloat(), labelY.toFloat(), labelPaint!!)
            }
        }

        labelPaint!!.textSize = host.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
        // Number labels use the normal typeface.
        labelPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

        val unlocked = isUnlocked
        val labelHeight = measureLabelHeight(labelPaint!!, unlocked, stepX!!)
        labelPaint!!.color = axisColor
        smallPaint!!.color = axisColor

        // Numbers go above the axis when endValue is non-positive or when the axis is too close to
        // the bottom for them.
        val xLabelsAbove = if (endValue != null && !DecimalMath.helper.isPositive(endValue!!)) {
            true
        } else {
            cy > height - paddingBottom - labelHeight
        }

        // Number labels along the horizontal axis
        var currentX = computeFirstXValue()
        var labelLimit = min(rightLimit, axisEnd.toDouble())
        var lastLabelEnd = 0.0
        // When the title shares the numbers' side, its space is reserved: on the left by pushing
        // lastLabelEnd, on the right by lowering labelLimit.
        if (xLabel != null && xLabelsAbove == xLabelAbove) {
            if (xLabelAtLeft) {
                lastLabelEnd = contentLeft_ + xLabelWidth + labelGap
            } else {
                labelLimit = min(labelLimit, rightEdge - xLabelWidth - labelGap)
            }
        }

        var labelStartX = 0.0
        // labelStartX changes only for nonzero values; the loop ends once a label would start at
        // or past labelLimit.
        while (labelStartX < labelLimit) {
            if (!DecimalMath.helper.isZero(currentX)) {
                val labelPx = toPixelXFromDecimal(currentX)
                val labelInfo = buildLabel(
                    model, currentX, labelPaint!!, smallPaint!!,
                    unlocked, stepX!!
                )
                val labelW = labelInfo.totalWidth
                // Centers the label's width on the tick, shifted further left by
                // labelInfo.negativeWidth.
                labelStartX = labelPx - (labelInfo.width / 2 + labelInfo.negativeWidth)
                // Requires at least arrowLength between the end of the last drawn label and the
                // next label start.
                exclusionRight = max(exclusionRight, lastLabelEnd + arrowLength)

                if (labelStartX > exclusionRight) {
                    val labelEnd = labelStartX + labelW
                    // Skips labels that would come within labelGap of the vertical axis on either
                    // side.
                    if (labelEnd < labelLimit &&
                        (labelStartX - labelGap >= cx || labelEnd + labelGap <= cx)
                    ) {
                        val rowY = if (xLabelsAbove) {
                            cy - labelHeight - tickLen + labelInfo.baselineShift
                        } else {
                            cy + tickLen + labelInfo.baselineShift
                        }
                        drawLabel(canvas, labelStartX.toFloat(), rowY.toFloat(), labelPaint!!, smallPaint!!, labelInfo)
                        lastLabelEnd = labelEnd
                    }
                }
            }
            currentX = currentX.add(stepX)
        }

        // Number labels along the vertical axis
        var currentY = computeFirstYValue()
        labelPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

        val yLabelsLeft: Boolean
        val horizontalOffsetX: Double
        // Numbers go right of the axis when startValue is non-positive, left when a label for the
        // first value fits between the padding and cx, and right otherwise.
        if (startValue != null && !DecimalMath.helper.isPositive(startValue!!)) {
            horizontalOffsetX = cx + arrowLength
            yLabelsLeft = false
        } else if (cx >= paddingLeft.toFloat() +
            buildLabel(model, currentY, labelPaint!!, smallPaint!!, false, stepX!!).totalWidth
        ) {
            horizontalOffsetX = cx - arrowLength
            yLabelsLeft = true
        } else {
            horizontalOffsetX = cx + arrowLength
            yLabelsLeft = false
        }

        // Shifts each label so its text is vertically centered on its grid line.
        val verticalOffset = -xLabelTop / 2.0 + ascent
        var labelBottom = paddingTop + contentHeight_ - descent
        var labelTop = max(topLimit, paddingTop + ascent)
        // Reserves the title's space at the bottom or top when it is on the same side as the
        // numbers.
        if (yLabel != null && yLabelRight != yLabelsLeft) {
            if (yLabelAtBottom) {
                labelBottom -= xLabelTop + labelGap
            } else {
                labelTop = paddingTop + xLabelTop + ascent + labelGap
            }
        }
        val bottomLimit = min(tickBottomLimit, labelBottom)

        // Walks upward in steps of gridStepX; the loop stops once a label position rises past
        // labelTop.
        var labelY = height.toDouble()
        while (labelY >= labelTop) {
            if (!DecimalMath.helper.isZero(currentY)) {
                labelY = toPixelYFromDecimal(currentY) + verticalOffset
                val labelInfo = buildLabel(model, currentY, labelPaint!!, smallPaint!!, false, stepX!!)
                val labelX = if (yLabelsLeft) horizontalOffsetX - labelInfo.totalWidth else horizontalOffsetX
                // Skips labels whose text would come within labelGap of the horizontal axis.
                if (labelY > labelTop && labelY < bottomLimit &&
                    (labelY - xLabelTop - ascent - labelGap >= cy || labelY + xLabelTop + descent + labelGap <= cy)
                ) {
                    drawLabel(canvas, labelX.toFloat(), labelY.toFloat(), labelPaint!!, smallPaint!!, labelInfo)
                }
            }
            currentY = currentY.add(gridStepX)
        }
    }

    companion object
}
