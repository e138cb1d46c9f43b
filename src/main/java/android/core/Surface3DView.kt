/*
 * Draws a function of two variables as a wireframe surface of quads inside the padded graph area.
 * Grid cells are walked in an order and direction chosen by the view rotation. sumOrZero supplies
 * each corner height, caching evaluator results by grid index until setEvaluator or updateScene
 * clears the cache. drawQuad projects the corners with toPoint, clips heights to the z range, and
 * uses compareAngle on the projected points to choose the fill paint; it can also color edges by
 * height. The toggle methods flip shared AppSettings flags, persist them through SessionController
 * and redraw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import kotlin.math.max
import kotlin.math.min

class Surface3DView(context: Context, evaluator: TwoVariableFunction) : GraphView2(context), ChartListener, TouchListener {
    private lateinit var evaluator: TwoVariableFunction
    // per PI/4 sector of the rotation: rows first, x ascending, y ascending (the far side is drawn first)
    private val octantFlags: Array<IntArray> = arrayOf(
        intArrayOf(1, 0, 0), intArrayOf(0, 0, 0), intArrayOf(0, 0, 1), intArrayOf(1, 0, 1),
        intArrayOf(1, 1, 1), intArrayOf(0, 1, 1), intArrayOf(0, 1, 0), intArrayOf(1, 1, 0)
    )

    /**
     * Outer index is the y grid index and inner index is the x grid index, both counted from
     * yMin/xMin in whole steps. A null entry means the point was not computed yet, while a NaN
     * result is stored like any other value.
     */
    private lateinit var valueCache: MutableList<MutableList<Double?>>
    private lateinit var strokePaint: Paint
    private lateinit var facePaint: Paint
    private lateinit var highlightPaint: Paint
    private lateinit var fillPaint2: Paint
    private lateinit var path2: Path

    /**
     * setEvaluator assigns every lateinit field here, so it must run before any drawing or color
     * call touches them.
     */
    init {
        setEvaluator(evaluator)
    }

    /**
     * Example: with d = -1, -d*50 = 50 and i = 205. Any d >= 0 gives i = 255. The final gray is
     * never below 196, so faces stay light.
     */
    private fun depthColor(d: Double): Int {
        val i = min(max(0, 255 - (-d * 50).toInt()), 255)
        val gray = max(Messages.mapRange(i.toFloat(), 0.0f, 255.0f, 128.0f, 255.0f).toInt(), 196)
        return Color.rgb(gray, gray, gray)
    }

    /**
     * The cache must be emptied whenever the range or steps change, because an index is an offset
     * from xMin/yMin in units of the current step and would otherwise name a different point.
     */
    private fun updateScaleFactors() {
        this.valueCache.clear()
    }

    private fun drawSurface(canvas: Canvas) {
        val isMarked = AppSettings.settings.isMarked
        var xMin = this.xMin
        val xMax = this.xMax
        var yMin = this.yMin
        val yMax = this.yMax
        val xStep = getXStep()
        val yStep = this.getYStep()
        // The result must lie in 0..7, since octantFlags has eight rows.
        val clampedMode = quadrantOf(rotation)
        // Iteration order and direction depend on the view quadrant
        val flags = octantFlags[clampedMode]
        val rowsFirst = flags[0] == 1
        val xAscending = flags[1] == 1
        val yAscending = flags[2] == 1
        // A margin of one ten-thousandth of the span keeps the last grid line despite rounding in
        // repeated addition. Example: x from -5 to 5 with step 1 gives xEnd = 5.001, so x runs
        // -4..5 and yields 10 quads per row.
        val yMargin = (yMax - yMin) / 10000.0
        val yEnd = if (yAscending) yMax + yMargin else yMin - yMargin
        val xMargin = (xMax - xMin) / 10000.0
        val xEnd = if (xAscending) xMargin + xMax else xMin - xMargin
        // Each quad spans the previous and the current grid line. In this branch, yMin is reused
        // to carry the previous row's y.
        if (rowsFirst) {
            // When descending, the walk starts from the yMax edge and steps down.
            if (!yAscending) {
                yMin = yMax
            }
            var y = if (yAscending) yMin + yStep else yMin - yStep
            while (if (yAscending) y <= yEnd else y >= yEnd) {
                var prevX = if (xAscending) xMin else xMax
                var x = if (xAscending) prevX + xStep else prevX - xStep
                while (if (xAscending) x <= xEnd else x >= xEnd) {
                    drawQuad(canvas, x, y, prevX, yMin, isMarked)
                    prevX = x
                    x = if (xAscending) x + xStep else x - xStep
                }
                yMin = y
                y = if (yAscending) y + yStep else y - yStep
            }
            return
        }
        // Column-first variant: xMin is reused as the previous column's x, and the walk starts at
        // xMax when descending.
        if (!xAscending) {
            xMin = xMax
        }
        var x = if (xAscending) xMin + xStep else xMin - xStep
        while (if (xAscending) x <= xEnd else x >= xEnd) {
            var prevY = if (yAscending) yMin else yMax
            var y = if (yAscending) prevY + yStep else prevY - yStep
            while (if (yAscending) y <= yEnd else y >= yEnd) {
                drawQuad(canvas, x, y, xMin, prevY, isMarked)
                prevY = y
                y = if (yAscending) y + yStep else y - yStep
            }
            xMin = x
            x = if (xAscending) x + xStep else x - xStep
        }
    }

    /**
     * Grid indices come from rounding, which absorbs drift from repeated stepping. Example: x =
     * -3, xMin = -5, step 0.5 gives index 4.
     */
    fun sumOrZero(x: Double, y: Double): Double {
        val computeXStep = getXStep()
        val rint = Math.rint((x - this.xMin) / computeXStep).toInt()
        val rint2 = Math.rint((y - this.yMin) / getYStep()).toInt()
        val cachedValue = cachedValue(rint, rint2)
        if (cachedValue != null) {
            return cachedValue
        }
        val evaluate = this.evaluator.evaluate(x, y)
        storeValue(rint, rint2, evaluate)
        return evaluate
    }

    /**
     * Turning the flag on makes all three axes equally long, using the mean span, each centered on
     * its old midpoint. Example: spans 10, 4 and 2 give d = 5.333; an x range of [-5, 5] becomes
     * [-2.667, 2.667]. Turning it off leaves the bounds alone.
     */
    override fun toggleMode() {
        val settings = AppSettings.settings
        val isInverted = settings.isInverted
        settings.isInverted = !isInverted
        if (!isInverted) {
            val xMin2 = this.xMin
            val y2 = this.xMax
            val xMin3 = this.yMin
            val y3 = this.yMax
            val xMin4 = this.zMin
            val y4 = this.zMax
            val d = (y2 - xMin2 + y3 - xMin3 + y4 - xMin4) / 3.0
            val y5 = xMin2 + y2
            val y6 = (y5 - d) / 2.0
            val y7 = (xMin3 + y3 - d) / 2.0
            val y8 = (y4 + xMin4 - d) / 2.0
            setBounds(y6, y6 + d, y7, y7 + d, y8, y8 + d)
        }
        // The state is saved in both directions of the toggle.
        SessionController.getInstance()!!.saveState(true)
    }

    /**
     * The grid is drawn before clipping, so it can use the padding; the box, surface and frame are
     * confined to the inner area.
     */
    public override fun drawContent(canvas: Canvas) {
        drawGrid(canvas)
        // Clip to graph area
        canvas.save()
        canvas.clipRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        drawBox(canvas)
        drawSurface(canvas)
        drawFrame(canvas)
        // Pops the clip pushed by save; the two calls must stay paired.
        canvas.restore()
    }

    /**
     * isMarked is passed to drawQuad as its peak flag and also to setColorScheme as its night
     * argument.
     */
    override fun toggleDisplay() {
        val settings = AppSettings.settings
        val z = !settings.isMarked
        settings.isMarked = z
        SessionController.getInstance()!!.saveState(true)
        setColorScheme(z)
        markDirty()
    }

    /**
     * A vertical segment yields infinity, or NaN when both points coincide.
     */
    fun slope(p: PointF, q: PointF): Float {
        return (q.y - p.y) / (q.x - p.x)
    }

    /**
     * A zero difference counts as non-negative. The result is 3 for (+,+), 0 for (+,-), 2 for
     * (-,+) and 1 for (-,-).
     */
    fun quadrant(p: PointF, q: PointF): Int {
        val z = q.x - p.x >= 0.0f
        val z2 = q.y - p.y >= 0.0f

        return if (z) {
            if (z2) {
                3
            } else 0
        } else if (z2) {
            2
        } else 1
    }

    /**
     * Orders the directions p→q and p→r first by quadrant, falling back to slopes for neighboring
     * quadrants. It returns 1 or -1, or a Float.compare result when both share a quadrant.
     */
    fun compareAngle(p: PointF, q: PointF, r: PointF): Int {
        val quadrant = quadrant(p, q)
        val quadrant2 = quadrant(p, r)
        if (quadrant > quadrant2) {
            if (quadrant == 3 && quadrant2 == 0) {
                return -1
            }
            if ((quadrant == 3 && quadrant2 == 1) || (quadrant == 2 && quadrant2 == 0)) {
                return if (slope(p, q) > slope(p, r)) 1 else -1
            }
            return 1
        }
        if (quadrant < quadrant2) {
            return if ((quadrant == 0 && quadrant2 == 3) || ((quadrant == 1 && quadrant2 == 3) || (quadrant == 0 && quadrant2 == 2)) && slope(p, q) > slope(p, r)) 1 else -1
        }
        // The arguments are in r, q order, so a steeper p→r gives a positive result.
        return java.lang.Float.compare(slope(p, r), slope(p, q))
    }

    /**
     * Returns null for a row or column not yet grown by storeValue.
     */
    fun cachedValue(i: Int, i2: Int): Double? {
        if (valueCache.size <= i2) {
            return null
        }
        val arrayList = valueCache[i2]
        return if (arrayList.size <= i) null else arrayList[i]
    }

    override fun reset() {
        Assert.fail(ValueCell.decodeText(""))
    }

    /**
     * Grows rows and then pads the row with nulls up to the index. Example: on an empty cache,
     * storeValue(2, 1, d) adds rows 0 and 1, and row 1 becomes [null, null, d].
     */
    fun storeValue(i: Int, i2: Int, d: Double) {
        while (true) {
            var size = valueCache.size
            if (size > i2) {
                break
            }
            valueCache.add(ArrayList())
        }
        val arrayList = valueCache[i2]
        while (true) {
            var size2 = arrayList.size
            if (size2 > i) {
                arrayList[i] = d
                return
            } else {
                arrayList.add(null)
            }
        }
    }

    override fun handleInput(kind: ButtonKind) {
        setMode(kind)
    }

    /**
     * The cache is replaced because stored values belong to the previous function.
     */
    fun setEvaluator(evaluator: TwoVariableFunction) {
        this.evaluator = evaluator
        this.valueCache = ArrayList()
        resetPreferredSize(Int.MAX_VALUE, -3)
        val firstVar = evaluator.getFirstVar()
        val sVarY = evaluator.loadResult()
        setXLabel(firstVar)
        setYLabel(sVarY)
        setTitle(Messages.getMessage(ObjectRes.decode(""), firstVar, sVarY))
        this.strokePaint = Paint()
        this.strokePaint.isAntiAlias = true
        this.strokePaint.style = Paint.Style.STROKE
        this.strokePaint.textSize = 30.0f
        this.strokePaint.strokeWidth = UiHelper.instance.dpToPx(0.8f)
        this.facePaint = Paint()
        this.facePaint.isAntiAlias = true
        this.facePaint.style = Paint.Style.FILL
        this.highlightPaint = Paint()
        this.highlightPaint.isAntiAlias = true
        this.highlightPaint.style = Paint.Style.FILL
        val dpToPx = UiHelper.instance.dpToPx(15.0f).toInt()
        setPadding(dpToPx, dpToPx, dpToPx, dpToPx)
        this.fillPaint2 = Paint()
        this.fillPaint2.style = Paint.Style.FILL
        this.path2 = Path()
        markDirty()
        // This must come after the paints are created, since setColorScheme assigns their colors.
        setColorScheme(AppSettings.settings.isMarked)
    }

    /**
     * Corners are (x, y), (x2, y), (x, y2) and (x2, y2). Any NaN corner skips the whole quad.
     */
    private fun drawQuad(canvas: Canvas, x: Double, y: Double, x2: Double, y2: Double, peak: Boolean) {
        val sumOrZero = sumOrZero(x, y)
        if (!sumOrZero.isNaN()) {
            val sumOrZero2 = sumOrZero(x2, y)
            if (!sumOrZero2.isNaN()) {
                val sumOrZero3 = sumOrZero(x, y2)
                if (!sumOrZero3.isNaN()) {
                    val sumOrZero4 = sumOrZero(x2, y2)
                    if (!sumOrZero4.isNaN()) {
                        val i = zMin
                        val i2 = zMax
                        // Skip faces lying entirely below or entirely above the z range
                        if (!(sumOrZero < i && sumOrZero2 < i && sumOrZero3 < i && sumOrZero4 < i) &&
                            !(sumOrZero > i2 && sumOrZero2 > i2 && sumOrZero3 > i2 && sumOrZero4 > i2)
                        ) {
                            // Clamped heights are used for drawing; the outline stays inside the z
                            // box while faces crossing its bounds are still shown.
                            val clamp = Messages.clamp(sumOrZero, i, i2)
                            val clamp2 = Messages.clamp(sumOrZero2, i, i2)
                            val clamp3 = Messages.clamp(sumOrZero3, i, i2)
                            val clamp4 = Messages.clamp(sumOrZero4, i, i2)
                            val point = toPoint(x, y, clamp)
                            val point2 = toPoint(x2, y, clamp2)
                            val point3 = toPoint(x, y2, clamp3)
                            val point4 = toPoint(x2, y2, clamp4)
                            // The orientation test uses unclamped projections, so clamping cannot
                            // flip the detected winding.
                            val point5 = if (sumOrZero == clamp) point else toPoint(x, y, sumOrZero)
                            val point6 = if (sumOrZero3 == clamp3) point3 else toPoint(x, y2, sumOrZero3)
                            val compareAngle = compareAngle(point5, point6, if (sumOrZero2 == clamp2) point2 else toPoint(x2, y, sumOrZero2))
                            val clampedMode = quadrantOf(rotation)
                            // The winding sign, read according to the rotation index, decides
                            // whether the face gets the plain highlightPaint fill or the
                            // depth-shaded facePaint.
                            val z = if (clampedMode != 0 && clampedMode != 1 && clampedMode != 4 && clampedMode != 5) compareAngle > 0 else compareAngle <= 0
                            if (peak) {
                                // The fraction is 0 when the mean corner height is at zMax and 1
                                // at zMin. Example: with z from -5 to 5 and mean 0, the fraction
                                // is 0.5, so 180 goes into mapRange. A negative hue is raised to
                                // 0, and saturation and value stay at 1.
                                val min = Math.min(1.0, Math.max(0.0, (i2 - (sumOrZero + sumOrZero2 + sumOrZero3 + sumOrZero4) / 4.0) / (i2 - i)))
                                val mapRange = Messages.mapRange(min.toFloat() * 360.0f, 0.0f, 270.0f, -15.0f, 230.0f)
                                val fArr = FloatArray(3)
                                fArr[0] = max(mapRange, 0.0f)
                                fArr[1] = 1.0f
                                fArr[2] = 1.0f
                                strokePaint.color = Color.HSVToColor(fArr)
                            } else if (!z) {
                                // Shading uses the x slope of one edge; which edge depends on the
                                // rotation index. Numerator and denominator swap together, so the
                                // sign does not depend on the walk direction.
                                this.facePaint.color = depthColor(if (clampedMode != 2 && clampedMode != 3 && clampedMode != 4 && clampedMode != 5) (sumOrZero3 - sumOrZero4) / (x - x2) else (sumOrZero - sumOrZero2) / (x - x2))
                            }
                            // One Path is reused for every quad, so it must be reset first. The
                            // last lineTo closes the outline.
                            path2.reset()
                            path2.moveTo(point.x, point.y)
                            path2.lineTo(point2.x, point2.y)
                            path2.lineTo(point4.x, point4.y)
                            path2.lineTo(point3.x, point3.y)
                            path2.lineTo(point.x, point.y)
                            // The fill goes first so that the stroke stays visible on top.
                            canvas.drawPath(path2, if (z) highlightPaint else facePaint)
                            canvas.drawPath(path2, strokePaint)
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores stroke colors too, which drawQuad overwrites per face while the marked mode is on.
     */
    override fun setColorScheme(night: Boolean) {
        super.setColorScheme(night)
        val t = UiHelper.instance.getTheme(ColorKeys.THEME)!!
        if (night) {
            strokePaint.color = t.getIntegerValue("")!!
            facePaint.color = t.getIntegerValue("")!!
            highlightPaint.color = t.getIntegerValue("")!!
        } else {
            strokePaint.color = t.getIntegerValue("")!!
            facePaint.color = t.getIntegerValue("")!!
            highlightPaint.color = t.getIntegerValue("")!!
        }
    }

    /**
     * The cache is cleared only when the first flag is set.
     */
    override fun updateScene(z: Boolean, z2: Boolean) {
        super.updateScene(z, z2)
        if (z) {
            updateScaleFactors()
        }
    }

    override fun toggleGrid() {
        val settings = AppSettings.settings
        settings.isSplit = !settings.isSplit
        SessionController.getInstance()!!.saveState(true)
        markDirty()
    }

    override fun showHelp() {
        Assert.fail(ObjectRes.decode(""))
    }

    /**
     * A ±5 cube with a rotation of π/3 radians.
     */
    override fun setDefaultRange() {
        setBounds(-5.0, 5.0, -5.0, 5.0, -5.0, 5.0)
        rotation = 1.0471976f
    }
}
