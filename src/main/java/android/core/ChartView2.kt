/*
 * An abstract chart view that turns touch gestures into pans and zooms of the plotted range, and
 * draws its content with optional fades at the edges. configure stores the expression source,
 * labels, paints and padding, and clears the gesture state. onPress snapshots the anchor pointer,
 * the center and both spans. onMove computes a new center and spans from that snapshot: a plain
 * pan for one pointer, a uniform zoom when isDragging, or a per-axis zoom otherwise. Subclasses
 * supply the drawing, center movement and second range through the abstract members, and the
 * sampling helpers walk break points through the shared nextRootIndex cursor.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.MotionEvent
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

abstract class ChartView2 : AxisChartView, ChartListener {
    private var curvePaint: Paint? = null
    private var gridPaint: Paint? = null
    private var crosshairPaint: Paint? = null
    private var handlePaint: Paint? = null
    private var outlinePaint: Paint? = null
    private var expressionRoots: ExpressionRoots? = null
    /**
     * Second pointer at press time; null means a one-pointer gesture, which onMove treats as a
     * pan.
     */
    private var previousCoords: MotionEvent.PointerCoords? = null
    private var anchorCoords: MotionEvent.PointerCoords? = null
    /**
     * Chart center captured by onPress; onMove measures every move from it rather than from the
     * last move, so changes do not accumulate.
     */
    private var originPoint: Point2? = null
    /**
     * Spans captured at press; zoom factors multiply these snapshots, not the current spans.
     */
    private var scaleAtDrag: BigDecimal? = null
    private var scaleAtDrag2: BigDecimal? = null
    /**
     * Cursor into EvalState.tokens that findNextSample advances; setIndex resets it between
     * passes.
     */
    private var nextRootIndex: Int = 0
    /**
     * Offscreen buffer kept across frames while the canvas size stays the same.
     */
    private var offscreenBitmap: Bitmap? = null
    private var offscreenCanvas: Canvas? = null

    /**
     * The context is asserted non-null, and configure runs only after the superclass is built.
     */
    constructor(context: Context?, source: ExpressionRoots, isPolarMode: Boolean) : super(context!!) {
        this.configure(source, isPolarMode)
    }

    /** X coordinate where the content area starts (left padding). */
    val plotLeft: Double
        get() = paddingLeft.toDouble()

    /** X coordinate where the content area ends (width minus right padding). */
    val rightEdge: Double
        get() = (width - paddingRight).toDouble()

    private fun absDifference(a: Double, b: Double): Double {
        return abs(a - b)
    }

    /** Euclidean distance between two points. */
    fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * drawWithFades passes either the real canvas or the offscreen one, so implementations must
     * draw only onto the canvas given.
     */
    abstract fun drawContent2(canvas: Canvas)

    /**
     * Always called right after setCenter with the same coordinates.
     */
    abstract fun moveTo(x: Double, y: Double)

    abstract fun computeFirstXValue(): BigDecimal?

    abstract fun computeFirstYValue(): BigDecimal?

    abstract fun getCenterX(): Double

    abstract fun getCenterY(): Double

    /**
     * Chooses uniform zoom over per-axis zoom for two-pointer moves in onMove.
     */
    abstract val isDragging: Boolean

    /**
     * Called only after setRangeIfValid has accepted the same values, except in toggleState.
     */
    abstract fun setRange2(newScaleXLog: BigDecimal, maxX: BigDecimal)

    /**
     * Samples the expression and sets the range to the largest finite
     * absolute x and y values found.
     */
    fun fitToData() {
        // A null sample list leaves the range untouched.
        val samples = expressionRoots!!.getSamples(Double.Companion.NEGATIVE_INFINITY, Double.Companion.POSITIVE_INFINITY)
                ?: return

        var maxAbsX = 0.0
        var maxAbsY = 0.0
        for (sample in samples) {
            // A sample whose x is infinite or NaN is skipped whole, so its y is ignored too.
            // Samples (1,2), (-3,∞) and (∞,5) give maxAbsX 3 and maxAbsY 2.
            if (!abs(sample!!.x).isFinite()) continue
            maxAbsX = max(abs(sample.x), maxAbsX)
            val ay = abs(sample.y)
            if (ay.isFinite()) {
                maxAbsY = max(ay, maxAbsY)
            }
        }

        // With no finite samples, both values passed are zero.
        setRange(BigDecimal.valueOf(maxAbsX), BigDecimal.valueOf(maxAbsY))
        updateScene(true, false)
    }

    /**
     * Sets up the expression, labels and paints of the chart.
     *
     * @param source       The expression to display.
     * @param isPolarMode  Whether to apply the initial center and range.
     */
    fun configure(source: ExpressionRoots?, isPolarMode: Boolean) {
        this.expressionRoots = source
        val appHost = AppHost
        val colorTheme = appHost.getTheme(ColorKeys.THEME)

        val maxY = Int.Companion.MAX_VALUE
        resetPreferredSize(maxY, -3)

        // The stored center is applied only when both coordinates are numbers, and both first
        // values must be non-null.
        if (isPolarMode) {
            val settings = AppSettings.Companion.instance
            val center = Point2(getCenterX(), getCenterY())
            if (!center.x.isNaN() && !center.y.isNaN()) {
                setCenter(center)
            }
            setRangeIfValid(computeFirstXValue()!!, computeFirstYValue()!!)
        }

        // source is nullable in the signature but must be non-null here, or the assertion throws.
        val varName = source!!.variable
        this.setXLabel(varName)

        val userLabel = source.label

        // Without a user label, the Y label becomes a formatted message built around the variable
        // name.
        this.setYLabel(userLabel ?: Messages.getMessage(StringDecoder.decode(""), varName))

        this.curvePaint = Paint()
        this.curvePaint!!.setAntiAlias(true)
        this.curvePaint!!.style = Paint.Style.STROKE
        this.curvePaint!!.strokeWidth = appHost.dpToPx(2.0f)

        this.gridPaint = Paint()
        this.gridPaint!!.strokeWidth = appHost.dpToPx(0.5f)
        // The same theme color also serves the crosshair paint below.
        val gridColor = colorTheme!!.getIntegerValue("")!!
        this.gridPaint!!.style = Paint.Style.STROKE
        this.gridPaint!!.color = gridColor
        this.gridPaint!!.isAntiAlias = true

        this.crosshairPaint = Paint()
        this.crosshairPaint!!.strokeWidth = appHost.dpToPx(1.0f)
        this.crosshairPaint!!.style = Paint.Style.STROKE
        this.crosshairPaint!!.color = gridColor
        this.crosshairPaint!!.setAntiAlias(true)

        val defaultSpacing = 15f
        val padding = appHost.dpToPx(defaultSpacing).toInt()
        // plotLeft and rightEdge derive from these 15dp paddings.
        this.setPadding(padding, padding, padding, padding)

        // Fresh coordinates and a null origin mean onMove needs an onPress first, since its pan
        // branch dereferences originPoint.
        this.anchorCoords = MotionEvent.PointerCoords()
        this.previousCoords = MotionEvent.PointerCoords()
        this.originPoint = null
        this.markDirty()
    }

    override fun setDefaultRange() {
        // The center comes first so that moveTo below receives the new center.
        setCenter(createCenter(getWidth(), getHeight()))
        val settings = CalcSettings.instance
        setRangeIfValid(DecimalMath.helper.bigD, DecimalMath.helper.bigD)
        val appSettings = AppSettings.Companion.instance
        moveTo(getCenter()!!.x, getCenter()!!.y)
        setRange2(DecimalMath.helper.bigD, DecimalMath.helper.bigD)
        // The session is saved before the scene is rebuilt and marked dirty.
        SessionController.Companion.current()!!.saveState(true)
        updateScene(true, false)
        markDirty()
    }

    override fun onMove(current: MotionEvent.PointerCoords, previous: MotionEvent.PointerCoords?) {
        val settings = AppSettings.Companion.instance
        val newCenterX: Double
        val newCenterY: Double

        // Pan: the center follows the finger's offset from the anchor. Origin (100,200), anchor
        // (50,50) and finger at (70,40) give a center of (120,190).
        if (previous == null || previousCoords == null) {
            newCenterX = originPoint!!.x - anchorCoords!!.x + current.x
            newCenterY = originPoint!!.y - anchorCoords!!.y + current.y
        } else if (isDragging) {
            val startScreenSpacing = distance(
                anchorCoords!!.x.toDouble(), anchorCoords!!.y.toDouble(), originPoint!!.x, originPoint!!.y
            )
            val startPixelSpacing = distance(
                anchorCoords!!.x.toDouble(), anchorCoords!!.y.toDouble(),
                previousCoords!!.x.toDouble(), previousCoords!!.y.toDouble()
            )
            val endPixelSpacing = distance(
                current.x.toDouble(), current.y.toDouble(), previous.x.toDouble(),
                previous.y.toDouble()
            )

            // ratio reduces to startPixelSpacing / endPixelSpacing, so spreading fingers from
            // 100px to 200px halves the span. A zero anchor-to-origin distance or pinch width
            // makes it NaN or infinite.
            val targetSpacing = startScreenSpacing / startPixelSpacing * endPixelSpacing
            val ratio = startScreenSpacing / targetSpacing

            val dpSc: BigDecimal
            try {
                // BigDecimal.valueOf rejects NaN and infinity with NumberFormatException, which
                // ends the move without changing the center.
                dpSc = scaleAtDrag!!.multiply(BigDecimal.valueOf(ratio))
            } catch (e: NumberFormatException) {
                return
            }

            val updated = setRangeIfValid(dpSc, dpSc)
            if (updated) {
                setRange2(dpSc, dpSc)
                updateScene(true, false)
            }

            // The anchor-to-origin offset is scaled by the pinch factor and applied to the current
            // finger, so the point under the finger stays there while zooming.
            newCenterX = current.x + (originPoint!!.x - anchorCoords!!.x) / startPixelSpacing * endPixelSpacing
            newCenterY = current.y + (originPoint!!.y - anchorCoords!!.y) / startPixelSpacing * endPixelSpacing
        } else {
            // Per-axis spacings below 20dp are clamped so that near-zero pinch widths cannot blow
            // up the factors.
            val minSpacing = AppHost.dpToPx(20f).toDouble()

            val startScreenSpacingX = absDifference(anchorCoords!!.x.toDouble(), originPoint!!.x)
            val startScreenSpacingY = absDifference(
                anchorCoords!!.y.toDouble(), originPoint!!.y
            )

            var startPixelSpacingX = absDifference(
                anchorCoords!!.x.toDouble(), previousCoords!!.x.toDouble()
            )
            var startPixelSpacingY = absDifference(
                anchorCoords!!.y.toDouble(), previousCoords!!.y.toDouble()
            )

            var endPixelSpacingX = absDifference(
                current.x.toDouble(), previous.x.toDouble()
            )
            var endPixelSpacingY = absDifference(
                current.y.toDouble(), previous.y.toDouble()
            )

            // Start spacings are floored first, so in the next lines min(minSpacing, start) always
            // equals minSpacing. When both widths are under the floor, that axis's factor is 1;
            // 5px at press and 8px now leaves the span unchanged.
            if (startPixelSpacingX < minSpacing) startPixelSpacingX = minSpacing
            if (startPixelSpacingY < minSpacing) startPixelSpacingY = minSpacing
            if (endPixelSpacingX < minSpacing) endPixelSpacingX = min(minSpacing, startPixelSpacingX)
            if (endPixelSpacingY < minSpacing) endPixelSpacingY = min(minSpacing, startPixelSpacingY)

            val scaledX = startScreenSpacingX / startPixelSpacingX * endPixelSpacingX
            val scaledY = startScreenSpacingY / startPixelSpacingY * endPixelSpacingY

            // A zero result means anchor and origin shared that coordinate; returning here avoids
            // dividing by zero and leaves the center unchanged.
            if (scaledX == 0.0) return
            if (scaledY == 0.0) return

            // Each span is multiplied by startPixel / endPixel for its own axis, so a horizontal
            // pinch from 100px to 200px halves only the x span.
            val newScaleXLog = scaleAtDrag!!.multiply(BigDecimal.valueOf(startScreenSpacingX / scaledX))
            val newScaleYLog = scaleAtDrag2!!.multiply(BigDecimal.valueOf(startScreenSpacingY / scaledY))

            val updated = setRangeIfValid(newScaleXLog, newScaleYLog)
            if (updated) {
                setRange2(newScaleXLog, newScaleYLog)
                updateScene(true, false)
            }

            newCenterX = current.x + (originPoint!!.x - anchorCoords!!.x) / startPixelSpacingX * endPixelSpacingX
            newCenterY =
                current.y + (originPoint!!.y - anchorCoords!!.y) / startPixelSpacingY * endPixelSpacingY
        }

        // The center is set before moveTo so both agree on the same coordinates.
        val center = Point2(newCenterX, newCenterY)
        setCenter(center)
        moveTo(newCenterX, newCenterY)
    }

    override fun onPress(current: MotionEvent.PointerCoords, previous: MotionEvent.PointerCoords?) {
        // These snapshots are the reference for every onMove until the next press.
        this.anchorCoords = current
        this.previousCoords = previous
        this.originPoint = Point2(getCenter()!!.x, getCenter()!!.y)
        this.scaleAtDrag = this.spanX
        this.scaleAtDrag2 = spanY
    }

    override fun onEvent(type: ButtonKind) {}

    override fun onRelease() {}

    /**
     * Flips the scaled setting, saves the session, then redraws.
     */
    override fun onToggleLock() {
        val settings = AppSettings.Companion.instance
        settings.setScaled(!settings.getScaled())
        SessionController.Companion.current()!!.saveState(true)
        markDirty()
        updateScene(true, false)
    }

    override fun toggleState() {
        val settings = AppSettings.Companion.instance
        val newMode = !settings.getShowHistory()
        settings.setShowHistory(newMode)

        // On enabling only, both axes get one common span: the sum of the spans divided by
        // HighPrecisionMath.bd200. spanX must be non-null.
        if (newMode) run {
            val currentScaleX = spanX
            val currentScaleY = spanY
            var rescaleValue = currentScaleX!!.add(currentScaleY)
            rescaleValue = rescaleValue.divide(
                HighPrecisionMath.bd200, InteractiveGridView.Companion.mathContext
            )

            // setRange2 and the scene update run here whether or not setRangeIfValid accepted the
            // value.
            setRangeIfValid(rescaleValue, rescaleValue)
            setRange2(rescaleValue, rescaleValue)
            updateScene(true, false)
        }

        SessionController.Companion.current()!!.saveState(true)
        markDirty()
    }

    /**
     * Flips the strict setting and marks the view dirty without rebuilding the scene.
     */
    override fun toggleFlag() {
        val settings = AppSettings.Companion.instance
        val newValue = !settings.getStrict()
        settings.setStrict(newValue)
        SessionController.Companion.current()!!.saveState(true)
        markDirty()
    }

    /**
     * Callers reset the cursor before findNextSample walks a new token list.
     */
    fun setIndex(nextRootIndex: Int) {
        this.nextRootIndex = nextRootIndex
    }

    /**
     * Shows a RangeInputDialog with a fixed message.
     */
    override fun showError() {
        val dialog = RangeInputDialog()
        val message = CheckableGroup.decryptString("")
        dialog.show(message)
    }

    /**
     * Bisects between xStart and xStart + delta for the border between
     * defined and undefined values of the expression.
     */
    fun bisect(
        expr: TreeNode, xStart: Double, isLowerBound: Boolean, delta: Double
    ): Double {
        // delta may be negative, and the loop works unchanged when left exceeds right.
        var left = xStart
        var right = xStart + delta

        // Twenty halvings shrink the interval to delta/2^20, about 9.5e-7 for delta 1.
        for (i in 0..<20) {
            val mid = (left + right) / 2
            val x = expressionRoots!!.evaluateAt(expr, mid)
            // For a lower bound, defined midpoints move left; otherwise undefined midpoints do.
            // Either way the returned end stays on the defined side when the endpoints start that
            // way.
            if (isLowerBound == !x.isNaN()) {
                left = mid
            } else {
                right = mid
            }
        }

        return if (isLowerBound) left else right
    }

    /**
     * Evaluates the expression at xStart; an infinite result is replaced by
     * the matching bound scaled by 1.1.
     */
    fun findBound(
        expr: TreeNode, xStart: Double, boundary: Double, fallback: Double
    ): Double {
        val value = expressionRoots!!.evaluateAt(expr, xStart)
        // Negative infinity gives boundary*1.1 and positive infinity gives fallback*1.1, so -5
        // becomes -5.5. NaN is returned as is.
        if (value.isInfinite()) {
            return (if (value < 0) boundary else fallback) * 1.1
        }
        return value
    }

    /**
     * Returns the next break point in (previousNanX, xMax], advancing the stored index.
     */
    fun findNextSample(
        previousNanX: Double,
        xMax: Double,
        xMin: Double,
        yMin: Double,
        yMax: Double,
        yRange: Double,
        returnData: EvalState
    ): Double? {
        // Null tokens or a NaN previous x return null without moving the cursor.
        if (returnData.tokens != null && !previousNanX.isNaN()) {
            while (this.nextRootIndex < returnData.tokens!!.size) {
                // Tokens must be Doubles, or the cast throws.
                val breakPoint = returnData.tokens!![nextRootIndex] as Double
                // A break point beyond xMax is not consumed, so a later call with a larger xMax
                // can return it. Stopping at the first such point treats the list as ascending.
                if (breakPoint > xMax) {
                    return null
                }

                // Points at or below previousNanX are consumed and skipped. Tokens [1,3,7] from
                // index 0, with previousNanX 2 and xMax 5, skip 1 and return 3, leaving the index
                // at 2.
                this.nextRootIndex++

                if (previousNanX < breakPoint && breakPoint <= xMax) {
                    return breakPoint
                }
            }
        }
        return null
    }

    fun drawWithFades(canvas: Canvas) {
        val leftEdge = clampedX
        // Zero on both axes means no fade is needed.
        val edgeState: Int = compareXToBound(leftEdge)
        val topEdge = this.clampedY
        val edgeState2: Int = compareYToBound(topEdge)

        if (edgeState == 0 && edgeState2 == 0) {
            drawContent2(canvas)
            return  // Fast path: nothing to fade

        }

        val w = canvas.width
        val h = canvas.height

        // Reuse or recreate offscreen buffer when size changes
        if (offscreenCanvas != null && w == offscreenCanvas!!.width && offscreenCanvas != null && h == offscreenCanvas!!.height) {
            val clearPaint = Paint()
            clearPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            offscreenCanvas?.drawPaint(clearPaint)
        } else {
            offscreenBitmap?.recycle()
            offscreenBitmap = null
            offscreenCanvas = null
        }

        if (offscreenBitmap == null) {
            // ARGB_8888 keeps an alpha channel, which the DST_IN masks below depend on.
            offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        if (offscreenCanvas == null) {
            offscreenCanvas = Canvas(offscreenBitmap!!)
        }

        // 1. Draw everything into the offscreen buffer
        val spacing = labelSpacing
        val ts = tickLength
        drawContent2(offscreenCanvas!!)

        // 2. Horizontal gradient fade
        if (edgeState != 0) {
            val gradStart: Float
            val gradEnd: Float
            val colorStart: Int
            val colorEnd: Int

            if (edgeState == -1) {
                // Opaque on the left, transparent from the edge rightwards
                val fadeEnd = leftEdge - spacing
                // The ramp is 2.5 tick lengths wide. With leftEdge 300, spacing 10 and tickLength
                // 8, pixels fade from x 270 to 290 and everything right of 290 is erased.
                val fadeStart = fadeEnd - ts * 2.5f
                gradStart = fadeStart.toFloat()
                gradEnd = fadeEnd.toFloat()
                colorStart = Color.BLACK
                colorEnd = Color.TRANSPARENT
            } else {
                // Transparent up to the edge, opaque further right
                val fadeStart = leftEdge + spacing
                // Mirror case: everything left of leftEdge+spacing is erased, and full opacity
                // returns 2.5 tick lengths further right.
                val fadeEnd = fadeStart + ts * 2.5f
                gradStart = fadeStart.toFloat()
                gradEnd = fadeEnd.toFloat()
                colorStart = Color.TRANSPARENT
                colorEnd = Color.BLACK
            }

            val gradPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            gradPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))

            val yCenter = h / 2f
            gradPaint.setShader(
                LinearGradient(
                    gradStart, yCenter, gradEnd, yCenter,
                    colorStart, colorEnd, Shader.TileMode.CLAMP
                )
            )
            offscreenCanvas?.drawPaint(gradPaint)
        }

        // 3. Vertical gradient fade
        if (edgeState2 != 0) {
            val gradStart: Float
            val gradEnd: Float
            val colorStart: Int
            val colorEnd: Int

            if (edgeState2 == -1) {
                // Transparent from the edge downwards, opaque further up
                val fadeStart = (topEdge - spacing)
                val fadeEnd = (fadeStart - ts * 2.5f)
                gradStart = fadeStart.toFloat()
                gradEnd = fadeEnd.toFloat()
                colorStart = Color.TRANSPARENT
                colorEnd = Color.BLACK
            } else {
                // Opaque further down, transparent from the edge upwards
                val fadeStart = topEdge + spacing
                val fadeEnd = fadeStart + ts * 2.5f
                // The gradient runs from the lower point (opaque) to the upper point (clear), so
                // rows above topEdge+spacing are erased.
                gradStart = fadeEnd.toFloat()
                gradEnd = fadeStart.toFloat()
                colorStart = Color.BLACK
                colorEnd = Color.TRANSPARENT
            }

            val gradPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            gradPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))

            val xCenter = w / 2f
            gradPaint.setShader(
                LinearGradient(
                    xCenter, gradStart, xCenter, gradEnd,
                    colorStart, colorEnd, Shader.TileMode.CLAMP
                )
            )
            offscreenCanvas?.drawPaint(gradPaint)
        }

        // 4. Draw the processed buffer onto the real canvas
        canvas.drawBitmap(offscreenBitmap!!, 0f, 0f, Paint())
    }

    val linePaint2: Paint?
        get() = curvePaint

    val gridPaint2: Paint?
        get() = gridPaint

    val crosshairPaint2: Paint?
        get() = crosshairPaint

    /**
     * Null until ensureHandlePaint has run.
     */
    val handlePaint2: Paint?
        get() = handlePaint

    /**
     * Null until ensureOutlinePaint has run.
     */
    val outlinePaint2: Paint?
        get() = outlinePaint

    val expressionRoots2: ExpressionRoots?
        get() = expressionRoots

    fun ensureHandlePaint() {
        // Created once and kept, so later calls do not re-read the theme.
        if (handlePaint != null) return
        val appHost = AppHost
        val colorTheme = appHost.getTheme(ColorKeys.THEME)

        handlePaint = Paint()
        handlePaint!!.setAntiAlias(true)
        handlePaint!!.color = colorTheme!!.getIntegerValue("")!!
        handlePaint!!.style = Paint.Style.STROKE
        handlePaint!!.strokeCap = Paint.Cap.ROUND
        handlePaint!!.strokeWidth = appHost.dpToPx(7.0f)
    }

    /**
     * Same lazy pattern as ensureHandlePaint, with a thinner 3dp round-capped stroke.
     */
    fun ensureOutlinePaint() {
        if (outlinePaint != null) return
        val appHost = AppHost
        val colorTheme = appHost.getTheme(ColorKeys.THEME)

        outlinePaint = Paint()
        outlinePaint!!.setAntiAlias(true)
        outlinePaint!!.color = colorTheme!!.getIntegerValue("")!!
        outlinePaint!!.style = Paint.Style.STROKE
        outlinePaint!!.strokeCap = Paint.Cap.ROUND
        outlinePaint!!.strokeWidth = appHost.dpToPx(3.0f)
    }

    companion object
}
