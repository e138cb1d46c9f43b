/*
 * Draws a rotatable 3D range box with axes, tick marks and value labels, and turns touch gestures
 * into rotation, panning and zooming of the x, y and z ranges stored in AppSettings. Every graph
 * point reaches the screen through toPoint: unproject centres it on the box and rotates the x-y
 * plane by rotation in span-relative units, then toScreenX and toScreenY map x horizontally and z
 * plus a quarter of y vertically, using the scales set by updateScene. onPress must run before
 * onMove, because it snapshots the ranges into the start fields, the two-finger spreads into the
 * dragDelta fields and the touched graph point into origin. onMove rebuilds the ranges from those
 * snapshots and passes them to setBounds. setBounds and setViewRotation persist the new state and
 * call updateScene, which recomputes scales and tick steps. drawBox fills the faces and records
 * their screen extent in bounds for canStartDrag, and drawFrame draws the edges that drawBox
 * leaves out for the current rotation sector.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.PI
import kotlin.math.log

abstract class GraphView2(context: Context) : InteractiveGridView(context) {
    /**
     * View rotation in radians about the vertical z axis. onMove keeps it in [0, 2π), and
     * quadrantOf turns it into the sector that decides which box edges and which method draw the z
     * axis.
     */
    private var rotation: Float = 0.toFloat()
    @JvmField
    var xMin: Double = 0.toDouble()
    @JvmField
    var xMax: Double = 0.toDouble()
    @JvmField
    var yMin: Double = 0.toDouble()
    @JvmField
    var yMax: Double = 0.toDouble()
    @JvmField
    var zMin: Double = 0.toDouble()
    @JvmField
    var zMax: Double = 0.toDouble()
    /**
     * Screen rectangle covered by the filled box faces. drawBox rebuilds it through fillQuad, and
     * canStartDrag reads it.
     */
    lateinit var bounds: RectF
    private var xLabel: String? = null
    private var yLabel: String? = null
    lateinit var textPaint2: Paint
    private var title: String? = null
    /**
     * Screen points keyed by graph point, read by toPoint and emptied by updateScene whenever the
     * scales change.
     */
    var cache: MutableMap<Point2, PointF> = HashMap<Point2, PointF>()
    lateinit var axisPaint: Paint
    /**
     * Pixels per graph unit on each axis. updateScene sets them so that each full range spans
     * computeScale() pixels.
     */
    var xScale: Double = 0.toDouble()
    var yScale: Double = 0.toDouble()
    var scaleZ: Double = 0.toDouble()
    /**
     * The TickStep values space the short unlabelled marks that drawAxis draws. xMinorStep,
     * yMinorStep and zMajorStep space the labelled marks of drawTicks, and each GridStep copies
     * the labelled step.
     */
    var yTickStep: Double = 0.toDouble()
    var xTickStep: Double = 0.toDouble()
    var xMinorStep: Double = 0.toDouble()
    var yMinorStep: Double = 0.toDouble()
    var xGridStep: Double = 0.toDouble()
    /**
     * Graph point under the touch, or midway between two touches, at press time. It is set by
     * onPress in PAN and ZOOM modes, and onMove and adjustBounds shift the ranges by origin minus
     * the current point.
     */
    var origin: Point2? = null
    var yGridStep: Double = 0.toDouble()
    var zTickStep: Double = 0.toDouble()
    /**
     * Two-finger spreads per axis measured at press time. onMove divides them by the current
     * spreads to get the zoom ratio, and they are zero after a one-finger press.
     */
    var dragDeltaX: Double = 0.toDouble()
    var dragDeltaY: Double = 0.toDouble()
    var zMinorStep: Double = 0.toDouble()
    var dragDeltaZ: Double = 0.toDouble()
    lateinit var minorTextPaint: Paint
    lateinit var fillPaint: Paint
    var pointerEnd: MotionEvent.PointerCoords? = null
    /**
     * Rotation at press time. ROTATE drags add their travel to this value, not to the live
     * rotation.
     */
    var lastRotation: Float = 0.toFloat()
    var zMajorStep: Double = 0.toDouble()

    lateinit var pointerStart: MotionEvent.PointerCoords
    /**
     * Current gesture mode. It is loaded from preferences, changed by setMode, and read by onPress
     * and onMove on every touch.
     */
    private var mode: ButtonKind? = null

    private lateinit var path: Path
    /**
     * Ranges snapshotted by onPress. All gesture math works from these, so each move is measured
     * from the press and not from the previous move.
     */
    var startXMin: Double = 0.toDouble()
    var startXMax: Double = 0.toDouble()
    var startYMin: Double = 0.toDouble()
    var startYMax: Double = 0.toDouble()
    var startZMin: Double = 0.toDouble()
    var startZMax: Double = 0.toDouble()

    init {
        val host = AppHost.instance
        host.getTheme(RenderContext.PLOT)
        axisPaint = Paint()
        axisPaint.setAntiAlias(true)
        fillPaint = Paint()
        fillPaint.setAntiAlias(true)
        fillPaint.setStyle(Paint.Style.FILL)
        path = Path()
        textPaint2 = Paint()
        textPaint2.setStrokeWidth(host.dpToPx(1.5f))
        val textSize = host.getThemeTextSize(android.R.attr.textAppearanceSmall)
        textPaint2.setTextSize(textSize.toFloat())
        val boldItalicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        textPaint2.setTypeface(boldItalicTypeface)
        textPaint2.setAntiAlias(true)
        // The minor paint copies textPaint2 (typeface, stroke, size, antialiasing) and then
        // shrinks the text to about 78% of that size.
        minorTextPaint = Paint(textPaint2)
        minorTextPaint.setAntiAlias(true)
        minorTextPaint.setTextSize(textSize * 0.7777778f)
        pointerStart = PointerCoords()
        pointerEnd = PointerCoords()
        // Mode, rotation and the six range ends are restored from stored preferences.
        val appearance = AppSettings.prefs

        mode = appearance.getPrecisionMode()
        rotation = appearance.getAngleStep().toFloat()
        xMin = appearance.getMinRangeX().toDouble()
        xMax = appearance.getMaxRangeY().toDouble()
        yMin = appearance.getMaxOffset().toDouble()
        yMax = appearance.getNormalRange().toDouble()
        zMin = appearance.getMinY().toDouble()
        zMax = appearance.getLabelHeight().toDouble()
        // bounds starts as an empty rectangle at the origin, so canStartDrag rejects every touch
        // until drawBox has run.
        bounds = RectF()
    }

    // Picks the z tick and grid steps for the current z range.
    private fun startThread() {
        val range = zMax - zMin
        // mantissa is the range scaled by 10 to the power of minus the exponent from
        // NumberOps.magnitudeOf. The three cases below choose the steps from it.
        var exponent = NumberOps.magnitudeOf(range)
        val mantissa = range * java.lang.Math.pow(10.0, -exponent.toDouble())
        var tick = 1.0
        var minor = 5.0
        val tickExponent: Int
        // With exponent e: a mantissa of 5 gives ticks of 5·10^(e−1) and a labelled step of 10^e.
        // A mantissa of 2 lowers the exponent to e−1, and both steps become 5·10^(e−1). A mantissa
        // of 1.2 gives ticks of 10^(e−1) and a labelled step of 2·10^(e−1).
        if (mantissa >= 4.0) {
            tickExponent = exponent - 1
            minor = 1.0
            tick = 5.0
        } else if (mantissa >= 1.5) {
            exponent--
            tickExponent = exponent
            tick = 5.0
        } else {
            exponent--
            minor = 2.0
            tickExponent = exponent
        }
        zTickStep = tick * java.lang.Math.pow(10.0, tickExponent.toDouble())
        // zMajorStep receives the "minor" value. drawTicks labels the z axis at this spacing,
        // which in every case equals or exceeds zTickStep.
        zMajorStep = minor * java.lang.Math.pow(10.0, exponent.toDouble())
        zMinorStep = zMajorStep
    }

    // Steps in multiples of PI; small ranges use power-of-two fractions of PI.
    private fun updateScaleFactors() {
        val xSpread = xMax - xMin
        val ySpread = yMax - yMin
        // Spans are measured in units of PI, and a span under 4π counts as small.
        val xRange = xSpread / PI
        val xSmall = xRange < 4.0
        val yRange = ySpread / PI
        val ySmall = yRange < 4.0
        // z steps stay decimal whichever branch x and y take.
        startThread()
        if (xSmall) {
            // factor is the span in PI units rounded to the nearest power of two. For example, a
            // span of 2π gives log2 = 1 and factor 2, so ticks fall every π/8 and labels every
            // π/2.
            val factor = java.lang.Math.pow(2.0, java.lang.Math.rint(log(xRange, 2.0)))
            xTickStep = factor / 16 * PI
            xMinorStep = factor / 4 * PI
            xGridStep = xMinorStep
        } else {
            // Larger spans choose decimal steps for the count of PI. computeXTicks writes the step
            // fields, so the multiplication by PI has to come after the call.
            computeXTicks(xRange)
            xTickStep *= PI
            xMinorStep *= PI
            xGridStep = xMinorStep
        }
        if (ySmall) {
            val power = java.lang.Math.pow(2.0, java.lang.Math.rint(log(yRange, 2.0)))
            yTickStep = power / 16 * PI
            yMinorStep = power / 4 * PI
            yGridStep = yMinorStep
        } else {
            computeYTicks(yRange)
            yTickStep *= PI
            yMinorStep *= PI
            yGridStep = yMinorStep
        }
    }

    fun setXLabel(label: String?) {
        xLabel = label
    }

    /**
     * Persists the mode and saves the session right away. onMove reads mode on every call, but
     * origin and the drag spreads for it are only set up by the next onPress.
     */
    fun setMode(newMode: ButtonKind?) {
        mode = newMode
        AppSettings.prefs.setPrecisionMode(newMode)
        SessionController.getInstance()!!.saveState(true)
    }

    fun getXStep(): Double {
        return (xMax - xMin) / 40
    }

    fun square(x: Double): Double {
        return x * x
    }

    /**
     * Maps a touch to graph x using the press-time range. At angle 0 the result is startXMin plus
     * the span times normalizeX, so the left edge of the plot band gives startXMin and the right
     * edge gives startXMax. When shifted, the touch height adds a term through sin(angle), which
     * is zero at angle 0.
     */
    fun projectX(coords: PointerCoords?, angle: Double, shifted: Boolean): Double {
        var result = startXMin + (startXMax - startXMin) * Math.cos(angle) *
                normalizeX(coords!!.x)
        if (shifted) {
            result += (startXMax - startXMin) * Math.sin(angle) *
                    fractionOf(coords.y)
        }
        return result
    }

    /**
     * Measures how far apart two touches are along graph y, as the absolute difference of their
     * projectY values, with a floor of 5% of the press-time y range. Modes other than PAN and ZOOM
     * leave both values at 0, so they return the floor. The floor keeps onMove's division by this
     * value away from zero.
     */
    fun measureDeltaX(c1: PointerCoords?, c2: PointerCoords?, angle: Float, mode: ButtonKind?): Double {
        var dx1 = 0.0
        var dx2 = 0.0
        if (mode === ButtonKind.PAN || mode === ButtonKind.ZOOM) {
            dx1 = projectY(c1, angle.toDouble(), mode === ButtonKind.PAN)
            dx2 = projectY(c2, angle.toDouble(), mode === ButtonKind.PAN)
        }
        val result = Math.abs(dx1 - dx2)
        val dxMin = 0.05f * (startYMax - startYMin)
        return if (result < dxMin) dxMin else result
    }

    fun setTitle(newTitle: String?) {
        title = newTitle
    }

    /**
     * Returns positive zero when the operands cancel exactly, including −0.0 plus −0.0, and their
     * plain sum otherwise. drawAxis steps the x ticks with it.
     */
    private fun sumOrZero(a: Double, b: Double): Double {
        return if (a == -b) 0.0 else a + b
    }

    fun getYMin(): Double {
        return yMin
    }

    /**
     * Fills the six faces of the range box, then draws its zMin rectangle, two vertical edges
     * chosen by rotation sector, and the axes. a0–a3 are (xMin,yMin), (xMin,yMax), (xMax,yMin) and
     * (xMax,yMax) at zMin, and a4–a7 are the same x-y corners at zMax.
     */
    fun drawBox(canvas: Canvas) {
        val a0 = toPoint(xMin, yMin, zMin)
        val a1 = toPoint(xMin, yMax, zMin)
        val a2 = toPoint(xMax, yMin, zMin)
        val a3 = toPoint(xMax, yMax, zMin)
        val a4 = toPoint(xMin, yMin, zMax)
        val a5 = toPoint(xMin, yMax, zMax)
        val a6 = toPoint(xMax, yMin, zMax)
        val a7 = toPoint(xMax, yMax, zMax)

        bounds.left = Float.MAX_VALUE      // Initialize to a large value
        bounds.top = Float.MAX_VALUE       // Initialize to a large value
        bounds.right = Float.MIN_VALUE     // Initialize to a small value
        bounds.bottom = Float.MIN_VALUE    // Initialize to a small value
        // Faces are filled before any line so the edges stay on top. Each fillQuad call also
        // widens bounds, so afterwards bounds encloses all eight corners.
        fillQuad(canvas, a0, a1, a3, a2)
        fillQuad(canvas, a4, a5, a7, a6)
        fillQuad(canvas, a0, a4, a5, a1)
        fillQuad(canvas, a2, a6, a7, a3)
        fillQuad(canvas, a0, a4, a6, a2)
        fillQuad(canvas, a1, a5, a7, a3)

        canvas.drawLine(a0.x, a0.y, a2.x, a2.y, axisPaint)
        canvas.drawLine(a2.x, a2.y, a3.x, a3.y, axisPaint)
        canvas.drawLine(a3.x, a3.y, a1.x, a1.y, axisPaint)
        canvas.drawLine(a1.x, a1.y, a0.x, a0.y, axisPaint)
        // Each sector from 0 to 7 gets exactly two of the four vertical edges here, and drawFrame
        // draws the other two. drawBox draws the z axis in sectors 3–6.
        val quadrant = quadrantOf(rotation)
        if (quadrant == 3 || quadrant == 4 || quadrant == 5 || quadrant == 6) {
            canvas.drawLine(a0.x, a0.y, a4.x, a4.y, axisPaint)
            drawAxis(canvas, Z_AXIS)
        }
        if (quadrant == 0 || quadrant == 5 || quadrant == 6 || quadrant == 7) {
            canvas.drawLine(a1.x, a1.y, a5.x, a5.y, axisPaint)
        }
        if (quadrant == 1 || quadrant == 2 || quadrant == 3 || quadrant == 4) {
            canvas.drawLine(a2.x, a2.y, a6.x, a6.y, axisPaint)
        }
        if (quadrant == 0 || quadrant == 1 || quadrant == 2 || quadrant == 7) {
            canvas.drawLine(a3.x, a3.y, a7.x, a7.y, axisPaint)
        }
        // The x and y axes are drawn here for every rotation.
        drawAxis(canvas, X_AXIS)
        drawAxis(canvas, Y_AXIS)
    }

    fun root(x: Double): Double {
        return Math.sqrt(x)
    }

    /**
     * Polar angle of (x, y) built from atan. For negative x it shifts by π: (−1, 1) gives −π/4 and
     * then 3π/4, (−1, −1) gives π/4 and then −3π/4, and (−1, 0) gives π. When x is 0 it returns
     * π/2 if y > 0 and 3π/2 otherwise, including at the origin. unproject only passes the result
     * to cos and sin, so the mixed ranges do no harm.
     */
    fun angleOf(x: Double, y: Double): Double {
        // simulated arctan (by checking the sign of x)
        if (x == 0.0) {
            if (y > 0)
                return PI / 2
            else
                return -PI / 2 + 2 * PI
        } else {
            var angle = Math.atan(y / x)
            // shift by PI when x is negative
            return if (x < 0) {
                if (angle < 0)
                    (angle + PI)
                else if (angle > 0)
                    (angle - PI)
                else
                    PI
            } else angle
        }
    }

    /**
     * Graph z for a touch, from its height alone: startZMin at the bottom of the plot band and
     * startZMax at the top.
     */
    fun toZ(coords: PointerCoords?): Double {
        return startZMin + (startZMax - startZMin) * fractionOf(coords!!.y)
    }

    /**
     * Vertical position within a band 0.8 × content width tall, centred on center.y, with 1 at the
     * top and 0 at the bottom. Points outside the band fall outside 0..1. With content width 1000
     * and center.y 540 the band runs from 140 to 940, so y = 140 gives 1, y = 540 gives 0.5 and y
     * = 940 gives 0.
     */
    fun fractionOf(y: Float): Float {
        val contentWidth = getContentWidth()
        val center = getCenter()!!
        val height = (contentWidth * 0.80f)
        val offset = (center.y - height / 2).toFloat()
        val percent = (y - offset) / (height + offset - offset)
        return 1 - percent // position % of height, from bottom
    }

    /**
     * Counterpart of projectX for graph y. Using 2π − angle turns sin into −sin. At angle 0 the
     * horizontal term vanishes, so when shifted y runs from startYMin at the band bottom to
     * startYMax at the top.
     */
    fun projectY(coords: PointerCoords?, angle: Double, shifted: Boolean): Double {
        var angle = 2 * Math.PI - angle
        val base = startYMin + (startYMax - startYMin) * Math.sin(angle) * normalizeX(coords!!.x)
        return if (!shifted) base else base + (startYMax - startYMin) * Math.cos(angle) * fractionOf(coords.y);
    }

    // distance between the projected x of both touches, at least 5% of the x range at gesture start
    fun measureDeltaY(c1: PointerCoords?, c2: PointerCoords?, angle: Float, mode: ButtonKind?): Double {
        // Other modes are reported through DebugLog.fail and yield 0.
        if (mode !== ButtonKind.PAN && mode !== ButtonKind.ZOOM) {
            DebugLog.fail("" + mode)
            return 0.0
        }
        var result = Math.abs(projectX(c1, angle.toDouble(), mode === ButtonKind.PAN) - projectX(c2, angle.toDouble(), mode === ButtonKind.PAN))
        val dyMin = 0.05f * (startXMax - startXMin)
        return if (result < dyMin) dyMin else result
    }

    /**
     * Measures how far apart two touches are along z, from their heights only, with a floor of 5%
     * of the press-time z range. Only ZOOM measures it; any other mode is reported and gives 0.
     */
    fun measureDeltaZ(c1: PointerCoords?, c2: PointerCoords?, mode: ButtonKind?): Double {
        if (mode === ButtonKind.ZOOM) {
            var result = Math.abs(toZ(c1) - toZ(c2))
            val dzMin = 0.05f * (startZMax - startZMin)
            return if (result < dzMin) dzMin else result
        } else {
            DebugLog.fail("" + mode)
            return 0.0
        }
    }

    fun getViewRotation(): Float {
        return rotation
    }

    /**
     * Graph z raises a point by scaleZ pixels per unit, and graph y also raises it at a quarter of
     * yScale, which gives the box its oblique depth; x is ignored. With center.y 540, scaleZ 100
     * and yScale 100, the centred point (y 2, z 1) lands at 540 − 100 − 50 = 390.
     */
    fun toScreenY(x: Double, y: Double, z: Double): Float {
        var center = getCenter()!!
        return (center.y - scaleZ * z
                - yScale * y / 4).toFloat()
    }

    /**
     * In ROTATE mode only horizontal travel since the press counts. A drag across the full view
     * width adds π/2 to lastRotation, and the sum is wrapped once into [0, 2π) before
     * setViewRotation stores it.
     */
    override fun onMove(c1: PointerCoords, c2: PointerCoords?) {
        if (mode === ButtonKind.ROTATE) {
            var rotation = lastRotation + (c1.x - pointerStart.x) / width * 1.5707964f // PI/2
            if (rotation >= 2 * 3.1415927f) rotation -= 2 * 3.1415927f else if (rotation < 0.0f) rotation += 2 * 3.1415927f
            setViewRotation(rotation)
            return
        }
        val angle = rotation
        // position is the current touch, or the midpoint of both touches, mapped with the
        // press-time ranges so that it can be compared with origin.
        val position = midpoint(c1, c2, angle, mode === ButtonKind.PAN)
        val appearance = AppSettings.prefs
        val inverted = appearance.isInverted
        // With one finger the drag only translates the ranges.
        if (c2 == null) {
            adjustBounds(origin, position, mode)
        } else if (mode === ButtonKind.PAN) {
            // dyX is the current spread along graph x and dyY the spread along graph y, measured
            // the same way onPress measured dragDeltaX and dragDeltaY.
            var dyX = measureDeltaY(c1, c2, angle, mode)
            var dyY = measureDeltaX(c1, c2, angle, mode)
            // When isInverted is set, both axes use the mean spread, so they scale by the same
            // ratio.
            if (inverted) {
                val average = (dyX + dyY) / 2
                dyX = average
                dyY = average
            }
            // The new span is the press span times dragDeltaX / dyX, and dx is how much the span
            // grows. With a span of 10, a press spread of 2 and a current spread of 4, the new
            // span is 5 and dx is −5, so with no finger travel x goes from 0..10 to 2.5..7.5.
            // origin.x − position.x then adds the fingers' travel.
            val dx = (startXMax - startXMin) / dyX * dragDeltaX - (startXMax - startXMin)
            val x1 = startXMin - dx / 2 + origin!!.x - position.x
            val x2 = startXMax + dx / 2 + origin!!.x - position.x
            val dy = (startYMax - startYMin) / dyY * dragDeltaY - (startYMax - startYMin)
            val y1 = startYMin - dy / 2 + origin!!.y - position.y
            val y2 = startYMax + dy / 2 + origin!!.y - position.y
            setBounds(x1, x2, y1, y2, zMin, zMax)
        } else { // ZOOM
            // Works like PAN, and z is scaled by its own spread ratio as well. Here position was
            // computed without the shift term, because midpoint only shifts in PAN.
            var dyX = measureDeltaY(c1, c2, angle, mode)
            var dyY = measureDeltaX(c1, c2, angle, mode)
            val dyZ = measureDeltaZ(c1, c2, mode)
            if (inverted) {
                val average = (dyX + dyY) / 2
                dyX = average
                dyY = average
            }
            val dx = (startXMax - startXMin) / dyX * dragDeltaX -
                    (startXMax - startXMin)
            val x1 = startXMin - dx / 2 + origin!!.x - position.x
            val x2 = startXMax + dx / 2 + origin!!.x - position.x
            val dy = (startYMax - startYMin) / dyY * dragDeltaY -
                    (startYMax - startYMin)
            val y1 = startYMin - dy / 2 + origin!!.y - position.y
            val y2 = startYMax + dy / 2 + origin!!.y - position.y
            val dz = (startZMax - startZMin) / dyZ * dragDeltaZ -
                    (startZMax - startZMin)
            // z pans by origin.z − position.z, and both of those come from touch heights.
            val z1 = startZMin - dz / 2 + origin!!.z - position.z
            val z2 = startZMax + dz / 2 + origin!!.z - position.z
            setBounds(x1, x2, y1, y2, z1, z2)
        }
    }

    // Picks y tick and grid steps of 1, 2 or 5 times a power of ten for the given range.
    fun computeYTicks(range: Double? = null) {
        // range is a count of PI units when updateScaleFactors passes it; with no argument the
        // current y span is used.
        val value = range ?: (yMax - yMin)
        var exponent = NumberOps.magnitudeOf(value)
        val mantissa = value * java.lang.Math.pow(10.0, -exponent.toDouble());
        var tick = 1.0
        var minor = 5.0
        val tickExponent: Int
        // The thresholds 4 and 1.5 pick the 5/10, 5/5 or 1/2 step pairs, exactly as in startThread
        // and computeXTicks.
        if (mantissa >= 4.0) {
            tickExponent = exponent - 1
            minor = 1.0
            tick = 5.0
        } else if (mantissa >= 1.5) {
            exponent--
            tickExponent = exponent
            tick = 5.0
        } else {
            exponent--
            minor = 2.0
            tickExponent = exponent
        }
        yTickStep = tick * java.lang.Math.pow(10.0, tickExponent.toDouble())
        yMinorStep = minor * java.lang.Math.pow(10.0, exponent.toDouble())
        yGridStep = yMinorStep
    }

    /**
     * Horizontal position within a band 0.8 × content width wide, centred on center.x: 0 at its
     * left edge and 1 at its right. With content width 1000 and center.x 500 the band spans
     * 100..900, so x = 300 maps to 0.25.
     */
    fun normalizeX(x: Float): Float {
        val contentWidth = getContentWidth()
        val center = getCenter()!!
        var width = (contentWidth * 0.80f)
        val offset = (center.x - width / 2).toFloat()
        val percent = (x - offset) / (width + offset - offset)
        return percent
    }

    /**
     * Truncates toward zero, so angles in [0, 2π) give sectors 0..7. Angles from exactly 2π up to
     * 2π + π/4 give 8, which is folded back to 0.
     */
    fun quadrantOf(angle: Float): Int {
        // index of the PI/4 sector containing the angle; a full turn wraps to 0
        val quadrant = (angle / (java.lang.Math.PI / 4)).toInt()
        return if (quadrant == 8) 0 else quadrant
    }

    /**
     * Centres a graph point on the range box and applies the view rotation. x and y are first
     * expressed as fractions of their spans from the centre (−0.5..0.5 across the box), rotated
     * there by adding rotation to their polar angle, and then scaled back by the spans, so the box
     * turns as if it were square. For example, d = 0.5 and f = 0 at rotation π/2 give r = 0.5 and
     * theta = π/2, so dx ≈ 0 and dy = 0.5 × the y span. z is only centred.
     */
    fun unproject(x: Double, y: Double, z: Double): Point2 {

        val ax = (xMax + xMin) / 2
        val ay = (yMax + yMin) / 2
        val az = (zMax + zMin) / 2
        val w = xMax - xMin
        val v = yMax - yMin
        val d = (x - ax) / w
        val f = (y - ay) / v
        // Rotation 0 skips the trigonometry; d·w is simply x minus the centre.
        if (rotation == 0.toFloat()) {
            return Point2(d * w,f * v, z - az)
        } else {
            val r = root(square(d) + square(f))
            val theta = angleOf(d, f) + this.rotation.toDouble()
            val dx = r * Math.cos(theta) * w
            val dy = r * Math.sin(theta) * v
            return Point2(dx, dy, z - az)
        }
    }

    /**
     * Places the plot centre midway across and at height/1.85 down, a little below the middle: a
     * view 1000 px tall puts it at about 540.
     */
    override fun createCenter(width: Int, height: Int): Point2 {
        return Point2((width / 2f).toDouble(), (height / 1.85f).toDouble())
    }

    /**
     * Maps one touch, or the middle of two touches, to graph coordinates.
     */
    fun midpoint(c1: PointerCoords?, c2: PointerCoords?, theta: Float, shifted: Boolean): Point2 {
        var ax = projectX(c1, theta.toDouble(), shifted)
        var ay = projectY(c1, theta.toDouble(), shifted)
        var az = toZ(c1)
        return if (c2 != null) {
            var bx = projectX(c2, theta.toDouble(), shifted)
            var by = projectY(c2, theta.toDouble(), shifted)
            var bz = toZ(c2)
            Point2((ax + bx) / 2, (ay + by) / 2,(az + bz) / 2)
        } else {
            Point2(ax, ay, az)
        }
    }

    /**
     * Returns the cached screen point when the cache holds one for this graph point. Otherwise it
     * projects the point through unproject, then toScreenX and toScreenY.
     */
    fun toPoint(x: Double, y: Double, z: Double): PointF {
        var key = Point2(x, y, z)
        val point = cache.get(key)
        if (point != null) {
            return point
        } else {
            val data = unproject(x, y, z)
            val result = PointF()
            result.x = toScreenX(data.x, data.y, data.z)
            result.y = toScreenY(data.x, data.y, data.z)
            return result
        }
    }

    /**
     * Returns the smallest multiple of step strictly above value, computed in BigDecimal so the
     * first tick is exact. For value 3 and step 2, 1.5 rounds up to 2, giving 4. For value 4 and
     * step 2, the quotient 2 already gives 4, which equals value, so 6 is returned. No tick
     * therefore sits exactly on a range minimum. The division uses the shared 8-digit precision,
     * and a zero step throws ArithmeticException.
     */
    fun ceilToMultiple(value: Double, step: Double): BigDecimal {
        var v = BigDecimal.valueOf(value)
        var s = BigDecimal.valueOf(step)
        var number = v.divide(s, precision).setScale(0, RoundingMode.CEILING)
        var result = number.multiply(s)
        if (result.compareTo(v) == 0)
            result = result.add(s)
        return result
    }

    /**
     * Stores and persists the rotation and saves the session. It then runs updateScene, which
     * clears the point cache and recomputes scales and steps, and finally calls markDirty.
     */
    fun setViewRotation(rotation: Float) {
        this.rotation = rotation
        AppSettings.prefs.setRotation(rotation)
        SessionController.getInstance()!!.saveState(true)
        updateScene(false, true)
        markDirty()
    }

    /**
     * One-finger drag: shifts the press-time ranges by the travel from origin to p. PAN and ZOOM
     * move x and y, and ZOOM also moves z according to the finger height. Any other mode passes
     * the current ranges back to setBounds unchanged.
     */
    fun adjustBounds(o: Point2?, p: Point2, mode: ButtonKind?) {
        var x1 = xMin
        var x2 = xMax
        var y1 = yMin
        var y2 = yMax
        var z1 = zMin
        var z2 = zMax
        if (mode === ButtonKind.PAN || mode === ButtonKind.ZOOM) {
            x1 = startXMin + origin!!.x - p.x
            x2 = startXMax + origin!!.x - p.x
            y1 = startYMin + origin!!.y - p.y
            y2 = startYMax + origin!!.y - p.y
        }
        if (mode === ButtonKind.ZOOM) {
            z1 = startZMin + origin!!.z - p.z
            z2 = startZMax + origin!!.z - p.z
        }
        setBounds(x1, x2, y1, y2, z1, z2)
    }

    /**
     * Pixel length of a full axis range: the smaller of 80% of the content width and 60% of the
     * content height. A 1000 × 1500 content area gives min(800, 900) = 800.
     */
    fun computeScale(): Double {
        return Math.min(getContentWidth() * 0.8f,
                getContentHeight() * 0.6f).toDouble()
    }

    /**
     * Clears cached points and sets each scale so its full range spans computeScale() pixels; for
     * example, 800 px over x 0..10 gives an xScale of 80. When isUnlocked is true, x and y get
     * PI-based steps; otherwise all three axes get decimal steps.
     */
    override fun updateScene(animate: Boolean, pushHistory: Boolean) {
        clearCache()
        val size = computeScale()
        xScale = size / (xMax - xMin)
        yScale = size / (yMax - yMin)
        scaleZ = size / (zMax - zMin)
        if (isUnlocked) {
            updateScaleFactors()
        } else {
            computeXTicks()
            computeYTicks()
            startThread()
        }
    }

    // Picks x tick and grid steps of 1, 2 or 5 times a power of ten for the given range.
    fun computeXTicks(range: Double? = null) {
        val value = range ?: (xMax - xMin)
        var exponent = NumberOps.magnitudeOf(value)
        val mantissa = value * java.lang.Math.pow(10.0, -exponent.toDouble());
        var tick = 1.0
        var minor = 5.0
        val tickExponent: Int
        // Example with exponent e and a mantissa of 1.0: it falls to the last case, the exponent
        // drops to e−1, and the result is ticks of 10^(e−1) with labelled steps of 2·10^(e−1).
        if (mantissa >= 4.0) {
            tickExponent = exponent - 1
            minor = 1.0
            tick = 5.0
        } else if (mantissa >= 1.5) {
            exponent--
            tickExponent = exponent
            tick = 5.0
        } else {
            exponent--
            minor = 2.0
            tickExponent = exponent
        }
        xTickStep = tick * java.lang.Math.pow(10.0, tickExponent.toDouble())
        xMinorStep = minor * java.lang.Math.pow(10.0, exponent.toDouble())
        xGridStep = xMinorStep
    }

    /**
     * Accepts zero, or a magnitude between 1e-100 and 1e100 inclusive. NaN fails every comparison
     * and infinities fail the upper bound, so setBounds rejects both, as well as values like
     * 1e-200.
     */
    fun isInRange(value: Double): Boolean {
        val v = Math.abs(value)
        return v == 0.0 || v >= 1.0e-100 && v <= 1.0e100
    }

    /**
     * Commits the new ranges only if all six ends pass isInRange. It then stores them in
     * preferences as floats, saves the session, recomputes scales and steps through updateScene,
     * calls markDirty and returns true. Otherwise nothing changes and it returns false.
     */
    fun setBounds(x1: Double, x2: Double, y1: Double, y2: Double, z1: Double, z2: Double): Boolean {
        if (isInRange(x1) && isInRange(x2) && isInRange(y1) &&
                isInRange(y2) && isInRange(z1) && isInRange(z2)) {
            this.xMin = x1; this.xMax = x2
            this.yMin = y1; this.yMax = y2
            this.zMin = z1; this.zMax = z2
            val appearance = AppSettings.prefs
            appearance.setMinX(x1.toFloat())
            appearance.setMaxX(x2.toFloat())
            appearance.setMinY(y1.toFloat())
            appearance.setMaxY(y2.toFloat())
            appearance.setMinZ(z1.toFloat())
            appearance.setMaxZ(z2.toFloat())
            SessionController.getInstance()!!.saveState(true)
            updateScene(true, false)
            this.markDirty()
        } else
            return false
        return true
    }

    /**
     * Draws one axis (0 = x, 1 = y, 2 = z) with its arrow head, tick marks and label.
     */
    fun drawAxis(canvas: Canvas, axin: Int) {
        // Each axis runs from the corner (xMin, yMin, zMin) to 1.15 × its span past the minimum.
        // The two arrow-head points sit 2% of the span back from the tip, offset by ±2% along z
        // for the x and y axes, or along x for the z axis.
        val xSpread = xMax - xMin
        val shiftFactor = 0.02f.toDouble()
        val xShift = xSpread * shiftFactor
        val ySpread = yMax - yMin
        val yShift = ySpread * shiftFactor
        val zSpread = zMax - zMin
        val zShift = shiftFactor * zSpread
        val a5 = toPoint(xMin, yMin, zMin)
        val labelPos = PointF()
        val margin = AppHost.instance.dpToPx(10f)
        val labelSpacing = AppHost.instance.dpToPx(10f)
        val a1: PointF
        val a2: PointF
        val a3: PointF
        val label: String?
        when (axin) {
            X_AXIS -> {
                val x = xMin + xSpread * 1.15f
                a3 = toPoint(x, yMin, zMin)
                val arrowX = x - xShift
                a1 = toPoint(arrowX, yMin, zMin - zShift)
                a2 = toPoint(arrowX, yMin, zMin + zShift)
                label = xLabel
                val xi = textPaint2.measureText(label)
                labelPos.x = a3.x - xi - margin
                labelPos.y = a3.y - textPaint2.ascent() + labelSpacing
                // Unlabelled marks every xTickStep, starting at the first multiple above xMin,
                // each reaching ±1% of the z range.
                val tick = zSpread * 0.01
                var v = ceilToMultiple(xMin, xTickStep).toDouble()
                while (v <= xMax) {
                    val a6 = toPoint(v, yMin, zMin - tick)
                    val a7 = toPoint(v, yMin, zMin + tick)
                    canvas.drawLine(a6.x, a6.y, a7.x, a7.y, textPaint2)
                    v = sumOrZero(v, xTickStep)
                }
            }
            Y_AXIS -> {
                val y = yMin + ySpread * 1.15f
                a3 = toPoint(xMin, y, zMin)
                val arrowY = y - yShift
                a1 = toPoint(xMin, arrowY, zMin - zShift)
                a2 = toPoint(xMin, arrowY, zMin + zShift)
                label = yLabel
                val yi = textPaint2.measureText(label)
                labelPos.x = a3.x - yi - margin
                labelPos.y = a3.y - textPaint2.ascent() + labelSpacing
                val tick = zSpread * 0.01
                var v = ceilToMultiple(yMin, yTickStep).toDouble()
                while (v <= yMax) {
                    val a6 = toPoint(xMin, v, zMin - tick)
                    val a7 = toPoint(xMin, v, zMin + tick)
                    canvas.drawLine(a6.x, a6.y, a7.x, a7.y, textPaint2)
                    v += yTickStep
                }
            }
            else -> {
                val z = zMin + 1.15f * zSpread
                a3 = toPoint(xMin, yMin, z)
                val arrowZ = z - zShift
                a1 = toPoint(xMin - xShift, yMin, arrowZ)
                a2 = toPoint(xMin + xShift, yMin, arrowZ)
                label = title
                labelPos.x = a3.x + margin
                labelPos.y = a3.y - textPaint2.ascent() + labelSpacing
                val tick = zSpread * 0.01
                // halfLength is measured once, as the screen height of 1% of the z range, and
                // reused for every z tick, which is drawn horizontally.
                var halfLength = 0f
                var v = ceilToMultiple(zMin, zTickStep).toDouble()
                while (v <= zMax) {
                    val a6 = toPoint(xMin, yMin, v)
                    if (halfLength == 0f) {
                        halfLength = toPoint(xMin, yMin, v - tick).y - a6.y
                    }
                    canvas.drawLine(a6.x - halfLength, a6.y, a6.x + halfLength, a6.y, textPaint2)
                    v += zTickStep
                }
            }
        }
        // Labelled ticks are drawn first, then the axis line, the arrow head and the label on top
        // of them.
        drawTicks(canvas, axin)
        canvas.drawLine(a5.x, a5.y, a3.x, a3.y, textPaint2)
        canvas.drawLine(a3.x, a3.y, a1.x, a1.y, textPaint2)
        canvas.drawLine(a3.x, a3.y, a2.x, a2.y, textPaint2)
        // The label (xLabel, yLabel or title) must be set before drawing, or the !! throws.
        canvas.drawText(label!!, labelPos.x, labelPos.y, textPaint2)
    }

    /**
     * Screen x depends only on the centred, rotated graph x; y and z do not move it sideways.
     */
    fun toScreenX(x: Double, y: Double, z: Double): Float {
        val center = getCenter()!!
        return (center.x + xScale * x).toFloat()
    }

    fun getYStep(): Double {
        return (yMax - yMin)/40
    }

    /**
     * draw bounding and connecting lines
     */
    fun drawFrame(canvas: Canvas) {
        // The corner names differ from drawBox here: a5 is (xMax, yMin, zMax) and a6 is (xMin,
        // yMax, zMax).
        val a0 = toPoint(xMin, yMin, zMin)
        val a1 = toPoint(xMin, yMax, zMin)
        val a2 = toPoint(xMax, yMin, zMin)
        val a3 = toPoint(xMax, yMax, zMin)
        val a4 = toPoint(xMin, yMin, zMax)
        val a5 = toPoint(xMax, yMin, zMax)
        val a6 = toPoint(xMin, yMax, zMax)
        val a7 = toPoint(xMax, yMax, zMax)
        canvas.drawLine(a4.x, a4.y, a5.x, a5.y, axisPaint)
        canvas.drawLine(a5.x, a5.y, a7.x, a7.y, axisPaint)
        canvas.drawLine(a7.x, a7.y, a6.x, a6.y, axisPaint)
        canvas.drawLine(a6.x, a6.y, a4.x, a4.y, axisPaint)
        // The sector tests here are the complement of drawBox's, so for any sector 0–7 each
        // vertical edge and the z axis are drawn by exactly one of the two methods.
        val quadrant = quadrantOf(rotation)
        if (quadrant == 0 || quadrant == 1 || quadrant == 2 || quadrant == 7) {
            canvas.drawLine(a0.x, a0.y, a4.x, a4.y, axisPaint)
            drawAxis(canvas, Z_AXIS)
        }
        if (quadrant == 1 || quadrant == 2 || quadrant == 3 || quadrant == 4) {
            canvas.drawLine(a1.x, a1.y, a6.x, a6.y, axisPaint)
        }
        if (quadrant == 3 || quadrant == 4 || quadrant == 5 || quadrant == 6) {
            canvas.drawLine(a3.x, a3.y, a7.x, a7.y, axisPaint)
        }
        if (quadrant == 0 || quadrant == 5 || quadrant == 6 || quadrant == 7) {
            canvas.drawLine(a2.x, a2.y, a5.x, a5.y, axisPaint)
        }
    }

    fun setYLabel(label: String?) {
        yLabel = label
    }

    fun clearCache() {
        cache.clear()
    }

    fun getXMin(): Double {
        return xMin
    }

    fun getXMax(): Double {
        return xMax
    }

    fun getZMin(): Double {
        return zMin
    }

    fun getZMax(): Double {
        return zMax
    }

    /**
     * Draws tick marks and value labels on the given axis, skipping labels that would overlap.
     */
    fun drawTicks(canvas: Canvas, axis: Int) {
        // Label anchors sit 3% of a span beyond the axis: toward lower y and z for x-axis labels,
        // and toward lower x and z for y-axis labels.
        val fx = 0.03*(xMax - xMin)
        val fy = 0.03*(yMax - yMin)
        val fz = 0.03*(zMax - zMin)
        val labelIndent = AppHost.instance.dpToPx(10f).toDouble()
        val lb: BigDecimal
        val ub: BigDecimal
        val s: BigDecimal
        val delta0: BigDecimal
        // Labelled values step from the first multiple above the minimum. The steps are
        // BigDecimal, so repeated additions don't drift. The marks reach ±2% of the z range.
        when (axis) {
            X_AXIS -> {
                lb = ceilToMultiple(xMin, xMinorStep)
                ub = BigDecimal.valueOf(xMax)
                s = BigDecimal.valueOf(xMinorStep)
                delta0 = BigDecimal.valueOf((zMax - zMin)*.02)
            }
            Y_AXIS -> {
                lb = ceilToMultiple(yMin, yMinorStep)
                ub = BigDecimal.valueOf(yMax)
                s = BigDecimal.valueOf(yMinorStep)
                delta0 = BigDecimal.valueOf((zMax - zMin)*.02)
            }
            else -> {
                lb = ceilToMultiple(zMin, zMajorStep)
                ub = BigDecimal.valueOf(zMax)
                s = BigDecimal.valueOf(zMajorStep)
                delta0 = BigDecimal.valueOf((zMax - zMin)*.02)
            }
        }
        // useSuffix is true only for the x and y axes while isUnlocked.
        val useSuffix = if (axis != Z_AXIS) isUnlocked else false
        var a1: PointF
        var a2: PointF
        // pos0 and width0 hold the last label actually drawn. A new label is skipped if it would
        // collide with that one, so only neighbouring labels are compared.
        var pos0: PointF? = null
        var width0 = 0f
        var width1: Float
        when (axis) {
            X_AXIS -> {
                var value = lb
                while (value <= ub) {
                    a1 = toPoint(value.toDouble(), yMin, zMin - delta0.toDouble())
                    a2 = toPoint(value.toDouble(), yMin, zMin + delta0.toDouble())
                    var p0 = toPoint(value.toDouble(), yMin - fy, zMin - fz)
                    canvas.drawLine(a1.x, a1.y, a2.x, a2.y, textPaint2)
                    val info = InteractiveGridView.buildLabel(
                        this.getModel(),
                        value,
                        textPaint2,
                        minorTextPaint,
                        useSuffix,
                        BigDecimal.ONE
                    )
                    width1 = info.totalWidth
                    // Centres the label on the tick by moving it left by half of info.width, plus
                    // info.negativeWidth.
                    p0.x -= info.width / 2 + info.negativeWidth
                    if (!overlaps(p0, width1, pos0, width0)) {
                        val baseline = p0.y - textPaint2.ascent()
                        InteractiveGridView.drawLabel(canvas, p0.x, baseline, textPaint2, minorTextPaint, info)
                        pos0 = p0
                        width0 = width1
                    }
                    value = value.add(s)
                }
            }
            Y_AXIS -> {
                var value = lb
                while (value <= ub) {
                    a1 = toPoint(xMin, value.toDouble(), zMin - delta0.toDouble())
                    a2 = toPoint(xMin, value.toDouble(), zMin + delta0.toDouble())
                    var p0 = toPoint(xMin - fx, value.toDouble(), zMin - fz)
                    canvas.drawLine(a1.x, a1.y, a2.x, a2.y, textPaint2)
                    val info = InteractiveGridView.buildLabel(getModel(), value, textPaint2,
                        minorTextPaint, useSuffix, BigDecimal.ONE)
                    width1 = info.totalWidth
                    p0.x -= info.width / 2 + info.negativeWidth
                    if (!overlaps(p0, width1, pos0, width0)) {
                        val baseline = p0.y - textPaint2.ascent()
                        InteractiveGridView.drawLabel(canvas, p0.x, baseline, textPaint2, minorTextPaint, info)
                        pos0 = p0
                        width0 = width1
                    }
                    value = value.add(s)
                }
            }
            else -> {
                var value = lb
                var t0: Float = 0f
                while (value <= ub) {
                    val level = value.toDouble()
                    val center = toPoint(xMin, yMin, level)
                    // The tick half-length is measured once, from the screen height of 2% of the z
                    // range, and reused.
                    if (t0 == 0f) {
                        val upper = toPoint(xMin, yMin, value.toDouble() - delta0.toDouble())
                        t0 = upper.y - center.y
                    }
                    a1 = PointF(center.x - t0, center.y)
                    a2 = PointF(center.x + t0, center.y)
                    var p0 = toPoint(xMin, yMin, value.toDouble())
                    // The label sits labelIndent to the right of the axis. ascent is negative, so
                    // p0.y rises by half the ascent height, and the baseline p0.y − ascent ends up
                    // half that height below the tick, which centres the text vertically on it.
                    p0.x += labelIndent.toFloat()
                    p0.y -= -textPaint2.ascent() / 2
                    canvas.drawLine(a1.x, a1.y, a2.x, a2.y, textPaint2)
                    val info = InteractiveGridView.buildLabel(
                        getModel(),
                        value,
                        textPaint2,
                        minorTextPaint,
                        useSuffix,
                        BigDecimal.ONE
                    )
                    width1 = info.totalWidth
                    if (axis != Z_AXIS) {
                        p0.x -= info.width / 2 + info.negativeWidth
                    }
                    if (!overlaps(p0, width1, pos0, width0)) {
                        val baseline = p0.y - textPaint2.ascent()
                        InteractiveGridView.drawLabel(canvas, p0.x, baseline, textPaint2, minorTextPaint, info)
                        pos0 = p0
                        width0 = width1
                    }
                    value = value.add(s)
                }
            }
        }
    }

    /**
     * Sets the background, fill, axis and both text paints from the PLOT theme of AppHost; a
     * missing theme or value fails on !!.
     */
    open fun setColorScheme(darkTheme: Boolean) {
        val host = AppHost.instance
        val theme = host.getTheme(RenderContext.PLOT)
        if (darkTheme) {
            setBackgroundPaintColor(theme!!.getIntegerValue("")!!)
            fillPaint.setColor(theme.getIntegerValue("")!!)
            axisPaint.setColor(theme.getIntegerValue("")!!)
            textPaint2.setColor(theme.getIntegerValue("")!!)
            minorTextPaint.setColor(theme.getIntegerValue("")!!)
        } else {
            setBackgroundPaintColor(theme!!.getIntegerValue("")!!)
            fillPaint.setColor(theme.getIntegerValue("")!!)
            axisPaint.setColor(theme.getIntegerValue("")!!)
            textPaint2.setColor(theme.getIntegerValue("")!!)
            minorTextPaint.setColor(theme.getIntegerValue("")!!)
        }
    }

    /**
     * Remembers the touch start and the bounds at that moment for the following moves.
     * @param c1    - first pointer
     * @param c2    - second pointer, if any
     */
    override fun onPress(c1: PointerCoords, c2: PointerCoords?) {
        // Snapshots the pointer and the ranges; every later onMove works from these start values.
        pointerStart = c1
        pointerEnd = c2
        startXMin = xMin
        startXMax = xMax
        startYMin = yMin
        startYMax = yMax
        startZMin = zMin
        startZMax = zMax
        // Stops the parent view from intercepting the rest of this gesture.
        parent!!.requestDisallowInterceptTouchEvent(true)
        if (this.mode === ButtonKind.PAN || this.mode === ButtonKind.ZOOM) {
            // With two fingers, the initial spreads per axis become the reference that onMove
            // divides by; a single finger sets them all to zero.
            if (c2 != null) {
                val appearance = AppSettings.prefs

                if (this.mode === ButtonKind.PAN) {
                    dragDeltaX = measureDeltaY(c1, c2, rotation, mode)
                    dragDeltaY = measureDeltaX(c1, c2, rotation, mode)
                    if (appearance.isInverted) {
                        val average = (dragDeltaX + dragDeltaY) / 2 // average
                        dragDeltaX = average
                        dragDeltaY = average
                    }
                } else {
                    dragDeltaX = measureDeltaY(c1, c2, rotation, mode)
                    dragDeltaY = measureDeltaX(c1, c2, rotation, mode)
                    dragDeltaZ = measureDeltaZ(c1, c2, mode)
                    if (appearance.isInverted) {
                        val average = (dragDeltaX + dragDeltaY) / 2 // average
                        dragDeltaX = average
                        dragDeltaY = average
                    }
                }
            } else {
                dragDeltaX = 0.0
                dragDeltaY = 0.0
                dragDeltaZ = 0.0
            }
            // origin uses the same shifted flag that onMove passes to midpoint, so the two points
            // are comparable.
            origin = midpoint(c1, c2, rotation,
                (this.mode === ButtonKind.PAN))
        }
        // Baseline for ROTATE drags.
        lastRotation = rotation
    }

    fun getYMax(): Double {
        return yMax
    }

    /**
     * Accepts a touch only inside the screen rectangle of the faces recorded by the last drawBox,
     * with left and top inclusive and right and bottom exclusive.
     */
    override fun canStartDrag(point: PointF): Boolean {
        return point.x >= bounds.left && point.x < bounds.right &&
                point.y >= bounds.top && point.y < bounds.bottom
    }

    /**
     * True only when both anchors exist and the two label boxes, each from its anchor to anchor +
     * length across and one text height down, are padded by 5 dp on every side and intersect.
     * Labels closer than 10 dp therefore count as overlapping, and with no previous anchor the
     * label is always drawn.
     */
    fun overlaps(q1: PointF?, length1: Float, q2: PointF?, length2: Float): Boolean {
        return q1 != null && q2 != null && {
            val gap = AppHost.instance.dpToPx(5f)
            val height = -textPaint2.ascent() + textPaint2.descent()
            q1.x + length1 + gap > q2.x - gap &&
                    q1.x - gap < q2.x + length2 + gap &&
                    q1.y + height + gap > q2.y - gap &&
                    q1.y - gap < q2.y + height + gap
        }()
    }

    /**
     * Fills the quadrilateral p1..p4 with the shared path, reset on each call, and widens bounds
     * to include its corners. bounds must be reset before the first call of a frame, as drawBox
     * does.
     */
    fun fillQuad(canvas: Canvas, p1: PointF, p2: PointF, p3: PointF, p4: PointF) {
        path.reset()
        path.moveTo(p1.x, p1.y)
        path.lineTo(p2.x, p2.y)
        path.lineTo(p3.x, p3.y)
        path.lineTo(p4.x, p4.y)
        path.lineTo(p1.x, p1.y)
        canvas.drawPath(path, fillPaint)
        // Update the region bounds based on the points
        bounds.left = Math.min(bounds.left, Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x)))
        bounds.top = Math.min(bounds.top, Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y)))
        bounds.right = Math.max(bounds.right, Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x)))
        bounds.bottom = Math.max(bounds.bottom, Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y)))
    }

    companion object {
        private const val X_AXIS = 0
        private const val Y_AXIS = 1
        private const val Z_AXIS = 2
        /**
         * Shared by all instances: ceilToMultiple divides to 8 significant digits, rounding half
         * up.
         */
        var precision :MathContext = MathContext(8, RoundingMode.HALF_UP);
    }
}
