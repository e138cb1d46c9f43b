/*
 * Draws function graphs on a chart whose viewport state (center, range, first tick values,
 * panning) is read from and written to AppSettings; pixel conversions and paints come from
 * inherited members. drawContent draws the base grid, then clips to the padded area for the
 * secondary grid and faded content, restores, and draws the axes on top. drawContent2 plots each
 * result snapshot's curves in a theme colour, then draws sample points and an optional threshold
 * line. drawCurve walks each curve left to right, refines near domain boundaries and asymptotes,
 * and fills between the curve and y = 0 when setBounds has supplied bounds.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import java.math.BigDecimal

class FunctionGraphView(context: Context?, roots: ExpressionRoots, enabled: Boolean) : ChartView2(context, roots, enabled) {
    /**
     * drawCurve tests lowerBound for null but then reads upperBound with !!, so setBounds must set
     * both together.
     */
    var lowerBound: BigDecimal? = null

    var upperBound: BigDecimal? = null

    /**
     * Fill colours for bounded segments, chosen by comparing the right end's pixel y with the
     * pixel row of y = 0.
     */
    var aboveColor = 0
    var belowColor = 0
    var fillPaint: Paint? = null

    /**
     * The clip keeps the secondary grid and content inside the padding; the axes are drawn after
     * restore, so they are unclipped and sit on top.
     */
    override fun drawContent(canvas: Canvas) {
        drawGrid(canvas)
        canvas.save()
        canvas.clipRect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        drawGrid3(canvas)
        drawWithFades(canvas)
        canvas.restore()
        drawAxes(canvas, true, true)
    }

    /**
     * Viewport getters and setters delegate to AppSettings, so the view itself keeps none of that
     * state.
     */
    override fun setRange2(lower: BigDecimal, upper: BigDecimal) {
        AppSettings.setRange2(lower, upper)
    }

    override fun getCenterY(): Double {
        return AppSettings.getCenterY()
    }

    /**
     * Snapshot i takes the theme colour keyed by the string of i, and drawing stops after 20
     * snapshots.
     */
    override fun drawContent2(canvas: Canvas) {
        val colors = AppHost.instance.getTheme(RenderContext.GRAPH)
        val roots = expressionRoots2!!
        var i = 0
        for (snapshot in roots.getResults()!!) {
            // The colour is set on linePaint2, which drawCurve then receives, so every item of a
            // snapshot shares one colour.
            val paint = linePaint2!!
            paint.color = colors!!.getIntegerValue("" + i)!!
            for (e in snapshot.items) {
                drawCurve(canvas, e, linePaint2)
            }
            if (++i == 20) {
                break
            }
        }
        drawPoints(canvas)
        drawThresholdLine(canvas)
    }

    /**
     * Draws a dashed vertical line at the threshold x, or nothing when no threshold is set.
     */
    fun drawThresholdLine(canvas: Canvas) {
        if (expressionRoots2!!.threshold == null) {
            return
        }
        val x = toPixelX(expressionRoots2!!.threshold!!)
        val dashlen = AppHost.instance.dpToPx(10f)
        var firstY = toPixelY(0.0)
        val interval = 2 * dashlen
        // Aligns the dash phase with the y = 0 row and starts one interval above it; for example,
        // a y0 pixel of 250 with an interval of 20 gives 250 % 20 − 20 = −10.
        firstY %= interval
        firstY -= interval.toDouble()
        ensureOutlinePaint()
        drawDashedLine(canvas, x, firstY, x, height.toDouble(), 10f, outlinePaint2!!)
    }

    /**
     * Requests samples across the visible x range and silently skips drawing when the list is
     * null.
     */
    fun drawPoints(canvas: Canvas) {
        val min = pixelXToValue(plotLeft)
        val max = pixelXToValue(rightEdge)
        val sln = expressionRoots2!!.getSamples(min.toDouble(), max.toDouble()) ?: return
        ensureHandlePaint()
        for (point in sln) {
            val x = toPixelX(point!!.x)
            val y = toPixelY(point.y)
            canvas.drawPoint(x.toFloat(), y.toFloat(), handlePaint2!!)
        }
    }

    /**
     * Vertical lines start at the first x tick and step gy units (w pixels each) until the right
     * padding. A value that is an integer multiple of stepX uses the crosshair paint; for example,
     * with gy 0.5 and stepX 1, 1.0 is a crosshair line and 0.5 is not.
     */
    fun drawGrid3(canvas: Canvas) {
        if (AppSettings.isGridVisible()) {
            var d = computeFirstXTick()
            val gy = gridStepY
            val majorStep = stepX
            val xPixelsPerUnit = xPixelsPerUnit
            val w = xPixelsPerUnit * gy!!.toDouble()
            var xr = toPixelXFromDecimal(d)
            val maxXr = (width - paddingRight).toDouble()
            // grid lines x
            while (xr <= maxXr) {
                var xp = gridPaint2
                // Dividing with a MathContext avoids BigDecimal's exception on non-terminating
                // quotients.
                if (DecimalMath.helper.isInteger(d.divide(
                        majorStep, PrecisionSettings.instance.getMathContext()))) {
                    xp = crosshairPaint2
                }
                canvas.drawLine(xr.toFloat(), 0f, xr.toFloat(), height.toFloat(), xp!!)
                xr += w
                d = d.add(gy)
            }
            var d2 = computeFirstYSecondary()
            val gy2 = gridStepYSecondary
            val majorSteps = majorY
            val yPixelsPerUnit = yPixelsPerUnit
            val w2 = yPixelsPerUnit * gy2!!.toDouble()
            var ys = toPixelYFromDecimal(d2)
            val minYs = paddingTop.toDouble()
            // grid lines y
            while (ys >= minYs) {
                var yp = gridPaint2
                if (DecimalMath.helper.isInteger(d2.divide(
                        majorSteps, PrecisionSettings.instance.getMathContext()))) {
                    yp = crosshairPaint2
                }
                canvas.drawLine(0f, ys.toFloat(), width.toFloat(), ys.toFloat(), yp!!)
                ys -= w2
                d2 = d2.add(gy2)
            }
        }
    }

    /**
     * Passing a null lowerBound turns off area filling in drawCurve.
     */
    fun setBounds(lowerBound: BigDecimal?, upperBound: BigDecimal?) {
        this.lowerBound = lowerBound
        this.upperBound = upperBound
    }

    /**
     * Plots a function curve by sampling it from the left to the right edge,
     * tracing continuous segments between vertical asymptotes / NaN gaps and
     * filling the area between the curve and the x axis inside the bounds when they are set.
     */
    private fun drawCurve(canvas: Canvas, e: EvalState, linePaint: Paint?) {
        // Expressions that are variable operators or fraction groups are not plotted at all.
        if (Simplifier.instance.isVariableOperator(e.expression) || Simplifier.instance.isFractionGroup(e.expression)) {
            return
        }

        val left = plotLeft
        val rightEdge = rightEdge

        val mathLeft = pixelXToValue(left).toDouble()
        val mathRight = pixelXToValue(rightEdge).toDouble()

        // vertical pixel bounds
        val topPix = paddingTop.toDouble()
        val bottomPix = (height - paddingBottom).toDouble()

        // math-space bounds for evaluation
        val maxYValue = pixelYToValue(bottomPix).toDouble()
        // The y values of the bottom and top pixel rows are passed to findBound as evaluation
        // limits.
        val minYYValue = pixelYToValue(topPix).toDouble()

        val lowerPx: Double
        val upperPx: Double
        val fillBottomPx: Double
        // The fill columns and the y = 0 row are computed once per curve; they stay NaN without
        // bounds and are then never used, because of the lowerBound check further down.
        if (this.lowerBound != null) {
            lowerPx = toPixelXFromDecimal(this.lowerBound!!)
            upperPx = toPixelXFromDecimal(this.upperBound!!)
            fillBottomPx = toPixelY(0.0)
        } else {
            fillBottomPx = Double.NaN
            lowerPx = Double.NaN
            upperPx = Double.NaN
        }
        setIndex(0)

        // sampling step: the math width of three pixels
        var stepMath = 3f * ((mathRight - mathLeft) / (rightEdge - left))

        // The step is the width of three pixels in math units; for example, 6 units over 300 px
        // gives 0.06. A zero-width range falls back to 1e-4 so the scan still advances.
        if (stepMath == 0.0) stepMath = 1.0E-4

        // The fine step used near boundaries and asymptotes is one millionth of the normal step,
        // which is 6e-8 in the example above.
        val dfpBinarySearchStepMath = stepMath / 1.0E6

        // previousX is the last evaluated x; fineSteps counts fine steps; sharpLeft and sharpRight
        // mark refinement while entering or leaving the domain.
        var previousX = Double.NaN
        var xMath = mathLeft
        var fineSteps = 0
        var sharpLeft = 0
        var sharpRight = false
        // continue@scan restarts the outer loop, which resets the segment's left end to NaN. The
        // function returns once the inner loop passes mathRight.
        scan@ while (true) {
            // previous sample in pixel space, reset after every gap
            var dfpLeft = Double.NaN
            var previousXp = Double.NaN
            while (xMath <= mathRight) {
                var yValue = findBound(e.expression, xMath, maxYValue, minYYValue)

                // entering or leaving the domain: locate the boundary
                if (xMath > mathLeft && xMath < mathRight && sharpLeft == 0 && !sharpRight
                    && (dfpLeft.isNaN() && !yValue.isNaN() || !dfpLeft.isNaN() && yValue.isNaN())) {
                    // Going from NaN to a value means entering the domain, and the reverse means
                    // leaving it. This applies only strictly inside the range and when no
                    // refinement is active. bisect moves xMath to the boundary after previousX,
                    // and fineSteps restarts.
                    if (dfpLeft.isNaN()) sharpLeft = 1
                    else sharpRight = true
                    xMath = bisect(e.expression, previousX, sharpRight, stepMath)
                    yValue = findBound(e.expression, xMath, maxYValue, minYYValue)
                    fineSteps = 0
                }
                // Entering ends after two finite samples in a row and leaving ends after two NaNs
                // in a row; more than 1e6 fine steps clears either flag, which bounds the fine
                // stepping.
                if (sharpLeft != 0 && !dfpLeft.isNaN() && !yValue.isNaN() || fineSteps > 1E06) {
                    sharpLeft = 0
                }
                if (sharpRight && dfpLeft.isNaN() && yValue.isNaN() || fineSteps > 1E06) {
                    sharpRight = false
                }

                var xp = toPixelX(xMath)
                var yp = toPixelY(yValue)

                // After a drawn sample, classifyInterval at previousX can report that the curve
                // ran off the top or bottom. The point is then pinned to that border, so the
                // segment reaches the edge.
                if (yValue.isNaN()) {
                    if (!dfpLeft.isNaN() && e.isComplete) {
                        val nature = expressionRoots2!!.classifyInterval(e, previousX)
                        if (nature === Side.TOP || nature === Side.BOTTOM)
                            yp = if (nature === Side.TOP) topPix else bottomPix
                    }

                    // With no drawable point, advance by the coarse or fine step and restart the
                    // segment.
                    if (yp.isNaN()) {
                        val next: Double
                        if (sharpLeft == 0 && !sharpRight) {
                            next = xMath + stepMath
                        } else {
                            // fine steps near a domain boundary
                            next = xMath + dfpBinarySearchStepMath
                            fineSteps++
                        }
                        previousX = xMath
                        xMath = next
                        continue@scan  // no contiguous segment start here
                    }
                } else if (dfpLeft.isNaN() && xMath > mathLeft && e.isComplete) {
                    // For the first finite value after a gap, an edge classification starts the
                    // segment at the top or bottom border at this x.
                    val nature = expressionRoots2!!.classifyInterval(e, xMath)
                    if (nature === Side.BOTTOM_EDGE || nature === Side.TOP_EDGE) {
                        dfpLeft = if (nature === Side.BOTTOM_EDGE) bottomPix else topPix  // the edge
                        previousXp = xp
                    }
                }

                // if the function crosses an asymptote, stop the segment just before it
                val xLower = findNextSample(previousX, xMath, dfpLeft, yp, topPix, bottomPix, e)
                // A non-null result is an asymptote x inside the current step; the segment is cut
                // one fine step before it.
                if (xLower != null) {
                    xMath = xLower - dfpBinarySearchStepMath
                    yValue = findBound(e.expression, xMath, maxYValue, minYYValue)
                    xp = toPixelX(xMath)
                    yp = toPixelY(yValue)
                }

                // A segment is drawn only when both its left and right pixel y values are finite.
                if (!dfpLeft.isNaN() && !yp.isNaN()) {
                    // y finite -> draw contiguous segment from the previous sample to (x,y)
                    val xpRight = xp.toFloat()
                    val ypRight = yp.toFloat()
                    val xpLeft = previousXp.toFloat()
                    previousX = xMath
                    val ypLeft = dfpLeft.toFloat()

                    // Fills only when the whole segment lies between the bound columns. The
                    // quadrilateral runs from the curve down to the y = 0 row, with every y
                    // clamped to the visible band.
                    if (lowerBound != null && lowerPx <= previousXp && xp <= upperPx) {
                        val ypLeftB = Math.max(Math.min(dfpLeft, bottomPix), topPix).toFloat()
                        val ypRightB = Math.max(Math.min(yp, bottomPix), topPix).toFloat()
                        val poly = Path()
                        poly.reset()
                        poly.moveTo(xpLeft, ypLeftB)
                        poly.lineTo(xpRight, ypRightB)
                        val ysp = Math.max(Math.min(fillBottomPx, bottomPix), topPix).toFloat()

                        poly.lineTo(xpRight, ysp)
                        poly.lineTo(xpLeft, ysp)
                        fillPaint!!.color = if (yp <= fillBottomPx) belowColor else aboveColor
                        canvas.drawPath(poly, fillPaint!!)
                    }
                    canvas.drawLine(xpLeft, ypLeft, xpRight, ypRight, linePaint!!)
                } else {
                    // With no left end, nothing is drawn and only previousX moves on.
                    previousX = xMath
                }

                // Restarts just past the asymptote, seeded with that sample as the new left end.
                // It then steps forward and skips the bookkeeping below.
                if (xLower != null) {
                    // resume just after the asymptote
                    xMath = xLower + dfpBinarySearchStepMath
                    yValue = findBound(e.expression, xMath, maxYValue, minYYValue)
                    previousXp = toPixelX(xMath)
                    dfpLeft = toPixelY(yValue)
                    previousX = xMath
                    xMath += stepMath
                    continue
                }
                // Advances from previousX, which equals xMath after a drawn segment, then makes
                // the current sample the next left end.
                if (sharpLeft == 0 && !sharpRight) {
                    xMath = previousX + stepMath
                } else {
                    // fine steps near a domain boundary
                    xMath = previousX + dfpBinarySearchStepMath
                    fineSteps++
                }
                dfpLeft = yp
                previousXp = xp
            }
            return
        }
    }

    /**
     * The fill paint and both fill colours come from the graph theme when the view is built.
     */
    init {
        fillPaint = Paint()
        fillPaint!!.style = Paint.Style.FILL
        val colors = AppHost.instance.getTheme(RenderContext.GRAPH)!!
        this.aboveColor = colors.getIntegerValue("")!!
        this.belowColor = colors.getIntegerValue("")!!
    }

    override fun computeFirstYValue(): BigDecimal? {
        return AppSettings.computeFirstYValue()
    }

    override fun computeFirstXValue(): BigDecimal? {
        return AppSettings.computeFirstXValue()
    }

    override fun moveTo(x: Double, y: Double) {
        AppSettings.moveTo(x, y)
    }

    override fun getCenterX(): Double {
        return AppSettings.getCenterX()
    }

    /**
     * Dragging state mirrors the panning flag in AppSettings.
     */
    override val isDragging: Boolean
        get() = AppSettings.isPanning()
}
