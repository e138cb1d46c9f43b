/*
 * Draws polar graphs on top of ChartView2, keeping its pan offset and value range in the shared
 * AppSettings.settings. A frame draws the base grid, then clips to the padded area for the polar
 * grid and the curves, and draws the axes last. Each expression result gets a theme colour picked
 * by its index, and each of its items is plotted by stepping the angle from a start to an end
 * value. Each radius is turned into pixels, and consecutive defined points are joined. Points
 * where the curve becomes defined or undefined are refined by bisection, and lines are broken at
 * discontinuities that findNextSample reports. The polar grid is concentric circles every stepX
 * plus four lines through the origin, sized by maxRadius.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

import cz.syredex.pro.R

import java.math.BigDecimal

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class GraphView(context: Context, roots: ExpressionRoots, div: Boolean) : ChartView2(context, roots, div) {

    init {
        id = R.id.pgv
    }

    /**
     * Always reports true, whatever the touch state.
     */
    override val isDragging: Boolean
        get() = true

    /**
     * The centre and range are read from and written to AppSettings.settings, not to fields of
     * this view, so they outlive the view instance.
     */
    override fun getCenterX(): Double = AppSettings.settings.labelWidth

    override fun getCenterY(): Double = AppSettings.settings.minOffset

    override fun moveTo(x: Double, y: Double) {
        AppSettings.settings.moveTo(x, y)
    }

    override fun setRange2(min: BigDecimal, max: BigDecimal) {
        AppSettings.settings.setRange(min, max)
    }

    override fun computeFirstXValue(): BigDecimal {
        return AppSettings.settings.valueMax
    }

    override fun computeFirstYValue(): BigDecimal {
        return AppSettings.settings.valueMin
    }

    /**
     * The base grid is drawn before the clip and the axes after the restore, so both can use the
     * padding; only the polar grid and the curves are confined to the plot box.
     */
    override fun drawContent(canvas: Canvas) {
        drawGrid(canvas)
        canvas.save()
        canvas.clipRect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        drawGrid2(canvas)
        drawWithFades(canvas)
        canvas.restore()
        drawAxes(canvas, false, false)
    }

    override fun drawContent2(canvas: Canvas) {
        val colors = UiHelper.instance.getTheme(ColorKeys.DEFAULT)
        var index = 0
        // The results list must be non-null, and the theme must hold an integer under each key
        // "0", "1", ... for as many results as get drawn.
        for (square in expressionRoots2!!.getResults()!!) {
            linePaint2!!.color = colors!!.getIntegerValue("$index")!!
            for (item in square.items) {
                plotFunction(canvas, item, linePaint2)
            }
            // Results after the twentieth are not drawn at all.
            if (++index == 20) {
                break
            }
        }
    }

    fun plotFunction(canvas: Canvas, state: EvalState, paint: Paint?) {
        val h = ExpressionRules
        // Expressions that either ExpressionRules check flags are not plotted.
        if (h.isVariableOperator(state.expression) || h.isFractionGroup(state.expression)) {
            return
        }
        val left = plotLeft
        val right = rightEdge
        val minX = pixelXToValue(left).toDouble()
        val maxX = pixelXToValue(right).toDouble()
        toPixelX(0.0)
        val toPixelY = paddingTop.toDouble()
        val toPixelY2 = (height - paddingBottom).toDouble()
        // findBound is asked for radii in [-maxRadius, maxRadius], the farthest distance any
        // visible point can have from the origin.
        val radiusLimit = maxRadius.toDouble()
        val minRadius = -radiusLimit

        // Angle step covering about three pixels, never below 0.001.
        var dx = (maxX - minX) / (right - left) * 3f
        // Example: x values -10 to 10 across 400 pixels give 20 / 400 * 3 = 0.15 radians per step.
        if (dx < 0.001) {
            dx = 0.001
        }
        val variableRange = AppSettings.settings
        // The start and end angles are the settings' texts, evaluated and scaled through
        // evaluateToDouble.
        val x = evaluateToDouble(variableRange.labelText)
        val x2 = evaluateToDouble(variableRange.labelFormat)
        // A tiny step, a millionth of dx (1.5e-7 for dx 0.15), used while refining near an edge
        // and to stand just either side of a break.
        val jitter = dx / 1e6
        var x3: Double = x
        var prevX = Double.NaN
        var prevY = Double.NaN
        var prevPlotX = Double.NaN
        var hasPreviousFinite = false
        var isLocalBisectionRefinement = false
        // Across iterations, prevX, prevY and prevPlotX hold the last sample's angle and pixel
        // point; a NaN prevY means there is no point to draw from.
        while (x3 <= x2) {
            // Evaluate the polar radius at this angle.
            var r: Double = findBound(state.expression, x3, minRadius, radiusLimit)

            // Root bisection — bisect polar domain transitions.
            if (x3 > x && x3 < x2 && !hasPreviousFinite && !isLocalBisectionRefinement
                && (prevY.isNaN() && !r.isNaN() || !prevY.isNaN() && r.isNaN())
            ) {
                // Entering the defined region sets hasPreviousFinite and leaving it sets
                // isLocalBisectionRefinement; the guard above allows at most one refinement at a
                // time.
                if (prevY.isNaN()) {
                    hasPreviousFinite = true
                } else {
                    isLocalBisectionRefinement = true
                }
                // The bisected angle replaces the current sample, and the radius is recomputed
                // there.
                x3 = bisect(state.expression, prevX, isLocalBisectionRefinement, dx)
                r = findBound(state.expression, x3, minRadius, radiusLimit)
            }
            // Refinement on entry ends once two consecutive samples are defined, and refinement on
            // exit ends once two are undefined; until then the step is jitter rather than dx.
            if (hasPreviousFinite && !prevY.isNaN() && !r.isNaN()) {
                hasPreviousFinite = false
            }
            if (isLocalBisectionRefinement && prevY.isNaN() && r.isNaN()) {
                isLocalBisectionRefinement = false
            }

            // Convert polar to cartesian pixel coordinates.
            var currentPlotX = polarToX(x3, r)
            var currentY = polarToY(x3, r)

            // Out-of-range classification when r is NaN.
            if (r.isNaN()) {
                // Just after a defined point, a complete state may pin y to the top or bottom
                // padding edge, so the last line reaches the border instead of stopping short.
                if (!prevY.isNaN() && state.isComplete) {
                    val side: Side? = expressionRoots2!!.classifyInterval(state, prevX)
                    if (side === Side.TOP || side === Side.BOTTOM) {
                        if (side === Side.TOP) currentY = toPixelY else currentY = toPixelY2
                    }
                }
                // Nothing to draw: clearing the previous point keeps the next defined sample from
                // being joined across the gap.
                if (currentY.isNaN()) {
                    prevY = Double.NaN
                    prevPlotX = Double.NaN
                    prevX = x3
                    x3 += if (hasPreviousFinite || isLocalBisectionRefinement) jitter else dx
                    continue
                }
            } else if (prevY.isNaN() && x3 > x && state.isComplete) {
                val side = expressionRoots2!!.classifyInterval(state, x3)
                if (side === Side.FROM_BOTTOM || side === Side.FROM_TOP) {
                    prevY = if (side === Side.FROM_BOTTOM) toPixelY2 else toPixelY
                    prevPlotX = currentPlotX
                }
            }

            // Discontinuity detection.
            val gapX = findNextSample(prevX, x3, prevY, currentY, toPixelY, toPixelY2, state)
            // The sample is moved to just before the break, so the line ends next to it rather
            // than spanning it.
            if (gapX != null) {
                x3 = gapX - jitter
                r = findBound(state.expression, x3, minRadius, radiusLimit)
                currentPlotX = polarToX(x3, r)
                currentY = polarToY(x3, r)
            }

            // Line drawing.
            if (!prevY.isNaN() && !currentY.isNaN()) {
                // paint must be non-null once any segment is drawn.
                canvas.drawLine(
                    prevPlotX.toFloat(), prevY.toFloat(),
                    currentPlotX.toFloat(), currentY.toFloat(), paint!!
                )
            }

            // Restart the curve just past the discontinuity.
            if (gapX != null) {
                // Resumes just past the break, so no segment crosses it; the next sample is one
                // full dx later.
                prevX = gapX + jitter
                val gapR = findBound(state.expression, prevX, minRadius, radiusLimit)
                prevPlotX = polarToX(prevX, gapR)
                prevY = polarToY(prevX, gapR)
                x3 = prevX + dx
            } else {
                // Normal advance: the current point becomes the start of the next segment.
                prevX = x3
                x3 += if (hasPreviousFinite || isLocalBisectionRefinement) jitter else dx
                prevPlotX = currentPlotX
                prevY = currentY
            }
        }
    }

    /**
     * Converts a polar angle and radius to a Cartesian x pixel coordinate.
     */
    private fun polarToX(angle: Double, radius: Double): Double {
        return toPixelX(radius * cos(angle)).toDouble()
    }

    /**
     * Converts a polar angle and radius to a Cartesian y pixel coordinate.
     */
    private fun polarToY(angle: Double, radius: Double): Double {
        return toPixelY(radius * sin(angle)).toDouble()
    }

    /**
     * Parses and evaluates the given angle text, scales the result and returns it
     * as a double-precision value.
     */
    fun evaluateToDouble(fractionText: String): Double {
        val expr = ObjectRes()
        // Text that does not parse makes the !! throw, which aborts the whole draw.
        val expression = expr.parse(fractionText)!!
        val value = expression.evaluate(model)
        val scaled = model.multiply2(value, HighPrecisionMath.helper.angleScale())
        return scaled.toDouble()
    }

    /**
     * Computes the Euclidean distance from the origin to a pixel location, used to derive the
     * maximum relevant polar radius.
     */
    fun pixelDistance(pixelX: Int, pixelY: Int): BigDecimal {
        val valueX = pixelXToValue(pixelX.toDouble())
        val valueY = pixelYToValue(pixelY.toDouble())
        return model.nthRoot(
            model.add2(
                model.multiply2(valueX, valueX),
                model.multiply2(valueY, valueY)
            ),
            HighPrecisionMath.helper.bigStep()
        )
    }

    /**
     * The largest origin distance over the four view corners, so circles and rays reach every
     * visible corner; each read computes four high-precision roots.
     */
    val maxRadius: BigDecimal
        get() {
            return pixelDistance(0, 0)
                .max(pixelDistance(width, 0).max(pixelDistance(0, height).max(pixelDistance(width, height))))!!
        }

    fun drawGrid2(canvas: Canvas) {
        // The polar grid is drawn only when the settings report strict mode.
        if (!AppSettings.settings.isStrict()) {
            return
        }

        // compute value axes
        val zeroX = pixelXToValue(0.0)
        val widthX = pixelXToValue(width.toDouble())
        val minY = pixelYToValue(0.0)
        val maxY = pixelYToValue(height.toDouble())
        // When an axis's visible range crosses zero, the nearest distance along it is 0; otherwise
        // it is the smaller end, so x from 2 to 5 gives 2.
        val distanceX = if (zeroX.signum() != widthX.signum())
            0.0f
        else
            min(zeroX.abs().toFloat(), widthX.abs().toFloat())
        val distanceY = if (minY.signum() != maxY.signum())
            0.0f
        else
            min(minY.abs().toFloat(), maxY.abs().toFloat())

        // distance from the origin to the nearest visible point
        val nearestDistance = sqrt((distanceX * distanceX + distanceY * distanceY).toDouble()).toFloat()

        // setup radius
        val radiusValue = maxRadius
        val radius = radiusValue.toFloat()
        val majorStepFloat = stepX!!.toFloat()
        // Rounds the nearest distance down to a whole number of steps; nearest 7.3 with step 2
        // gives 6, so circles lying wholly off screen are skipped.
        var largestSolidCircle = floor((nearestDistance / majorStepFloat).toDouble()).toFloat() * majorStepFloat
        val originX = toPixelX(0.0).toFloat()
        val originY = toPixelY(0.0).toFloat()
        // When the origin is on screen, the circles start at one step out.
        if (originX >= 0f && originX < width && originY >= 0f && originY < height) {
            largestSolidCircle = majorStepFloat
        }
        // Pixels per unit along x; circle radii and ray ends both use this one scale for x and y.
        val scaleFactor = abs(toPixelXFromDecimal(BigDecimal.ONE) - originX).toFloat()

        // draw circles at each major step
        run {
            var c = largestSolidCircle
            while (c <= radius) {
                canvas.drawCircle(originX, originY, c * scaleFactor, crosshairPaint2!!)
                c += majorStepFloat
            }
        }

        // radial lines
        val helper = HighPrecisionMath.helper
        // Each ray pairs maxRadius with an angle built from helper constants. The two model calls
        // give the horizontal and vertical offsets of the ray's end, and the line runs through the
        // origin between opposite ends, with y negated for screen coordinates.
        val sized = DecimalRange2(radiusValue, model.divide2(helper.angleScale(), helper.firstRayDivisor()))
        val stepPxPi = PointF(
            model.angleFromParts(sized, AngleMode.RADIANS).toFloat() * scaleFactor,
            model.toDecimalAngle(sized, AngleMode.RADIANS).toFloat() * scaleFactor
        )
        canvas.drawLine(
            originX - stepPxPi.x,
            originY + stepPxPi.y,
            originX + stepPxPi.x,
            originY - stepPxPi.y,
            crosshairPaint2!!
        )
        val sizedStep = DecimalRange2(radiusValue, model.divide2(helper.angleScale(), helper.secondRayDivisor()))
        val stepPxStep = PointF(
            model.angleFromParts(sizedStep, AngleMode.RADIANS).toFloat() * scaleFactor,
            model.toDecimalAngle(sizedStep, AngleMode.RADIANS).toFloat() * scaleFactor
        )
        canvas.drawLine(
            originX - stepPxStep.x,
            originY + stepPxStep.y,
            originX + stepPxStep.x,
            originY - stepPxStep.y,
            crosshairPaint2!!
        )
        // The third and fourth rays take their angles from the earlier ones' max, multiplied by
        // bigStep and by rayMultiplier.
        val diagonals = DecimalRange2(radiusValue, model.multiply2(sizedStep.max, helper.bigStep()))
        val diagonalsPx = PointF(
            model.angleFromParts(diagonals, AngleMode.RADIANS).toFloat() * scaleFactor,
            model.toDecimalAngle(diagonals, AngleMode.RADIANS).toFloat() * scaleFactor
        )
        canvas.drawLine(
            originX - diagonalsPx.x,
            originY + diagonalsPx.y,
            originX + diagonalsPx.x,
            originY - diagonalsPx.y,
            crosshairPaint2!!
        )
        val sized2Pi = DecimalRange2(radiusValue, model.multiply2(sized.max, helper.rayMultiplier()))
        val sized2PiPx = PointF(
            model.angleFromParts(sized2Pi, AngleMode.RADIANS).toFloat() * scaleFactor,
            model.toDecimalAngle(sized2Pi, AngleMode.RADIANS).toFloat() * scaleFactor
        )
        canvas.drawLine(
            originX - sized2PiPx.x,
            originY + sized2PiPx.y,
            originX + sized2PiPx.x,
            originY - sized2PiPx.y,
            crosshairPaint2!!
        )
    }

    companion object {

        /**
         * Bounds the companion exposes to callers through maxX and getMinX.
         */
        val MIN_X = HighPrecisionMath.helper.bigUnit()
        val MAX_X = HighPrecisionMath.helper.upperLimit()

        /** The largest value the range of the x axis may take (see [MAX_X]). */
        val maxX: BigDecimal get() = MAX_X

        /** The smallest value the range of the x axis may take (see [MIN_X]). */
        fun getMinX(): BigDecimal = MIN_X
    }
}
