/*
 * Draws a horizontal number line for a set of intervals: a base axis with ticks and value labels,
 * and above it a segment or arrowed ray per interval with open or filled end markers. setData
 * stores the ExprState, derives the padded value range from the first and last intervals in
 * updateRange, then picks tick and label steps from the span in updateIntervals. updateScene turns
 * the span into pixels per unit, and valueToX maps every value to a screen x with it. setData must
 * run before updateScene or any drawing, because series and the range fields are lateinit.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

class ScaleView(context: Context) : InteractiveGridView(context) {
    /**
     * Zero until updateScene runs; valueToX multiplies by it, so before then every value maps to
     * paddingLeft.
     */
    private var pixelsPerUnit: Double = 0.0
    /**
     * Power-of-ten step between ticks, set by updateIntervals.
     */
    private var scaleUnit: BigDecimal = BigDecimal.ONE
    /**
     * Step between labels, scaleUnit times the base unit chosen in updateIntervals.
     */
    private var minorInterval: BigDecimal = BigDecimal.ONE
    private var majorInterval: BigDecimal = BigDecimal.ONE
    private lateinit var rangeStart: BigDecimal
    private lateinit var rangeEnd: BigDecimal
    private lateinit var rangeSpan: BigDecimal
    private lateinit var series: ExprState
    private lateinit var textPaint3: Paint
    private lateinit var secondaryTextPaint: Paint
    private lateinit var linePaint3: Paint
    private lateinit var circleStrokePaint: Paint
    private lateinit var circleFillPaint: Paint
    /**
     * Selects RATIO_NARROW instead of RATIO_WIDE padding in updateRange.
     */
    private var reversed = false

    init {
        initPaints2()
    }

    // init paints
    private fun initPaints2() {
        val host = AppHost.instance
        // Same 15dp padding on all four sides; the clip in drawContent and the offset in valueToX
        // both depend on it.
        host.dpToPx(15.0f).toInt().let { setPadding(it, it, it, it) }
        textPaint3 = Paint().apply {
            isAntiAlias = true
            textSize = host.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        }
        val theme = host.getTheme(ThemeIds.PRIMARY)!!
        linePaint3 = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = theme.getIntegerValue("")!!
            strokeWidth = host.dpToPx(2.0f)
            strokeCap = Paint.Cap.ROUND
        }
        // Copies linePaint3's colour, stroke style and round cap, changing only the stroke to the
        // 1dp marker outline.
        circleStrokePaint = Paint(linePaint3).apply { strokeWidth = host.dpToPx(1.0f) }
        circleFillPaint = Paint(circleStrokePaint).apply { style = Paint.Style.FILL_AND_STROKE }
        secondaryTextPaint = Paint(textPaint3).apply {
            isAntiAlias = true
            // Secondary label text is about seven ninths of the primary size, so an 18 px primary
            // size gives 14 px.
            textSize = textPaint3.textSize * 0.7777778f
        }
        // Preferred height is 37dp for rays and axis plus one line of label text; ascent is
        // negative, so negating it adds the height above the text baseline. Width is left
        // unbounded.
        val rulesHeight = host.dpToPx(22.0f + 15.0f)
        val labelHeight = rulesHeight + -textPaint3.ascent() + textPaint3.descent()
        resetPreferredSize(Int.MAX_VALUE, labelHeight.toInt())
    }

    /**
     * Derives tick and label steps from rangeSpan, so it must run after updateRange. digitCount
     * scales the span into a normalized value, e.g. with digitCount 3 a span of 250 becomes 0.25,
     * and the branch chosen by comparing it with bigD and bigStep fixes both the base unit and the
     * exponent of scaleUnit.
     */
    private fun updateIntervals() {
        val bigD = DecimalMath.helper.bigD()
        val digitCount = DecimalMath.helper.getInstance().getDigitCount(rangeSpan)
        val scaleFactor = BigDecimal.ONE.scaleByPowerOfTen(-digitCount)
        val normalized = rangeSpan.multiply(scaleFactor, mathContext)
        val (baseUnit, exponent) = when {
            normalized > bigD -> DecimalMath.helper.bigStep() to digitCount
            normalized > DecimalMath.helper.bigStep() -> BigDecimal.ONE to digitCount
            else -> bigD to digitCount - 1
        }
        scaleUnit = BigDecimal.ONE.scaleByPowerOfTen(exponent)
        minorInterval = baseUnit.multiply(scaleUnit, mathContext)
        // With major equal to minor, every tick at a whole multiple of the label step is drawn
        // long in drawTicks.
        majorInterval = minorInterval  // EQUAL VALUE
    }

    /**
     * Expects at least one token, each an IntervalExpression; tokens[0] is read and cast before
     * the size check, so an empty list throws an index error and any other token type a
     * ClassCastException.
     */
    private fun updateRange() {
        val firstToken = series.tokens[0] as IntervalExpression
        var scaleStart: BigDecimal
        var scaleEnd: BigDecimal

        if (series.tokens.size == 1) {
            // SINGLE INTERVAL: Show the actual range with some padding
            val lowerBound = firstToken.getLowerBound()!!
            val upperBound = firstToken.getUpperBound()!!

            // Use reasonable bounds based on operators
            when {
                BoundChecks.instance.isFractionGroup(lowerBound) && BoundChecks.instance.isVariableOperator(upperBound) -> {
                    // UNBOUNDED: Use large range
                    scaleStart = DEFAULT_MIN
                    scaleEnd = DEFAULT_MAX
                }
                BoundChecks.instance.isFractionGroup(lowerBound) -> {
                    // UPPER BOUNDED: Show range backwards
                    val upper = firstToken.getUpperValue()!!
                    scaleEnd = upper
                    scaleStart = upper.subtract(DecimalMath.helper.bigD())
                }
                BoundChecks.instance.isVariableOperator(upperBound) -> {
                    // LOWER BOUNDED: Show range forwards
                    val lower = firstToken.getLowerValue()!!
                    scaleStart = lower
                    scaleEnd = lower.add(DecimalMath.helper.bigD())
                }
                else -> {
                    // BOUNDED: Use actual bounds
                    scaleStart = firstToken.getLowerValue()!!
                    scaleEnd = firstToken.getUpperValue()!!
                }
            }
        } else {
            // MULTIPLE INTERVALS: Use first and last
            val first = series.tokens[0] as IntervalExpression
            scaleStart = when {
                BoundChecks.instance.isFractionGroup(first.getLowerBound()!!) -> first.getUpperValue()!!
                else -> first.getLowerValue()!!
            }

            val last = series.tokens[series.tokens.size - 1] as IntervalExpression
            scaleEnd = when {
                BoundChecks.instance.isVariableOperator(last.getUpperBound()!!) -> last.getLowerValue()!!
                else -> last.getUpperValue()!!
            }
        }

        // VALIDATE RANGE: Prevent 0 range (when start == end)
        var rangeWidth = scaleEnd.subtract(scaleStart)
        if (rangeWidth.abs().toDouble() < 0.0000001) {
            // Start and end are too close - fall back to the default width
            rangeWidth = DEFAULT_MAX.subtract(DEFAULT_MIN)
        }
        // APPLY PADDING
        if (reversed) {
            // The float is turned into a BigDecimal through its string, so 0.05 stays exactly 0.05
            // rather than the float's binary expansion. Example: start 2, end 10, not reversed:
            // padding 0.25 × 8 = 2, so the range is 0 to 12 and rangeSpan is 12.
            val padding = rangeWidth.multiply(BigDecimal(RATIO_NARROW.toString()))
            rangeStart = scaleStart.subtract(padding)
            rangeEnd = scaleEnd.add(padding)
        } else {
            val padding = rangeWidth.multiply(BigDecimal(RATIO_WIDE.toString()))
            rangeStart = scaleStart.subtract(padding)
            rangeEnd = scaleEnd.add(padding)
        }
        rangeSpan = rangeEnd.subtract(rangeStart)
    }

    /**
     * Rounds rangeStart up to the next multiple of minorInterval: rangeStart -1.3 with
     * minorInterval 0.5 gives -2.6, ceiling -2, so labels start at -1.0.
     */
    private fun alignedStart() = rangeStart.divide(minorInterval, mathContext)
        .setScale(0, RoundingMode.CEILING)
        .multiply(minorInterval)

    /**
     * Rays and markers sit 12dp below the top padding; getBaselineY puts the axis 22dp lower
     * still.
     */
    fun getTopOffset() = AppHost.instance.dpToPx(12f) + paddingTop

    override fun drawContent(canvas: Canvas) {
        // The grid is drawn before clipping, so only ticks, labels and ranges are cut to the
        // padded area; restore removes the clip for later drawing.
        drawGrid(canvas)
        canvas.save()
        canvas.clipRect(/*gridLeft*/paddingLeft.toFloat(), /*gridTop*/paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        drawTicks(canvas)
        drawRanges(canvas)
        canvas.restore()
    }

    /**
     * Draws the axis and ticks with textPaint3, then reuses the same paint for labels, resetting
     * its size and typeface on every pass, so after the first draw it no longer has the bold
     * italic face set in initPaints2.
     */
    fun drawTicks(canvas: Canvas) {
        var contentWidth = getContentWidth().toFloat()
        var contentLeft = getContentLeft().toFloat()
        var gap = AppHost.instance.dpToPx(5f)
        var normalTickLen = AppHost.instance.dpToPx(1.2f)
        var majorTickLen = AppHost.instance.dpToPx(3.0f)
        val strokeWidth = AppHost.instance.dpToPx(1.0f).toInt().toFloat()
        textPaint3.strokeWidth = strokeWidth
        // primary horizontal line
        val theme = AppHost.instance.getTheme(ThemeIds.PRIMARY)!!
        val color = theme.getIntegerValue("")!!.also {
            textPaint3.strokeWidth = strokeWidth
            textPaint3.color  = it
        }
        var baseline = getBaselineY()
        var drawright = contentLeft + contentWidth
        canvas.drawLine(contentLeft, baseline, drawright, baseline, textPaint3)

        //get tick range
        var value = getFirstTick() //first tick (aligned)
        var xstop = min(width - paddingRight.toFloat(), drawright)
        var axstop = paddingLeft.toFloat()
        var x = 0f
        // draw ticks
        while (x <= xstop) {
            x = valueToX(value)
            if (x > axstop && x < xstop) {
                // get tick type for value
                val major = DecimalMath.helper.isInteger(value.divide(majorInterval, mathContext))
                if (major) canvas.drawLine(x, baseline - majorTickLen, x, baseline + majorTickLen, textPaint3)
                else canvas.drawLine(x, baseline - normalTickLen, x, baseline + normalTickLen, textPaint3)
            }
            // Ticks advance by scaleUnit while labels below advance by minorInterval, so with
            // scaleUnit 0.1 and minorInterval 0.5 every fifth tick gets a label.
            value += scaleUnit
        }

        // label text style
        textPaint3.textSize = AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat()
        textPaint3.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val altPrecision = isUnlocked
        // STANDARDIZE LABEL COLOR
        textPaint3.color = color
        secondaryTextPaint.color = color
        // DRAW LABELS
        var startX = min(xstop, drawright)
        var lbl = alignedStart()
        var cx = 0f
        var lastEnd = 0f
        // Labels are centred on their value's x; a label is skipped when it starts within gap of
        // the previous drawn label's end or would run past startX, so crowded labels thin out from
        // left to right.
        while (cx < startX) {
            x = valueToX(lbl)
            // build the label for this value
            val label = buildLabel(model, lbl, textPaint3, secondaryTextPaint, altPrecision, minorInterval)
            val lw = label.width
            cx = x - (label.width / 2 + label.negativeWidth)  // center label
            // keep a gap after the previous label
            axstop = max(axstop, lastEnd + gap)
            if (cx > axstop && cx + lw < startX) {
                drawLabel(canvas, cx, baseline + gap + label.baselineShift, textPaint3, secondaryTextPaint, label)
                lastEnd = cx + lw
            }
            // step to next label value
            lbl += minorInterval
        }
    }

    fun getBaselineY() = getTopOffset() + AppHost.instance.dpToPx(22.0f)

    // Convert a value to its pixel X coordinate
    fun valueToX(value: BigDecimal) = (value - rangeStart).toFloat() * pixelsPerUnit.toFloat() + paddingLeft

    override fun updateScene(changed: Boolean, sizeChanged: Boolean) {
        // setData does not touch this value; a new span only takes effect here, at the next
        // updateScene.
        pixelsPerUnit = getContentWidth().toDouble() / rangeSpan.toDouble()
    }

    /**
     * Same rounding as alignedStart but to scaleUnit: rangeStart -1.3 with scaleUnit 0.1 gives the
     * first tick at -1.3.
     */
    fun getFirstTick(): BigDecimal {
        var firstTick = rangeStart.divide(scaleUnit, mathContext)
            .setScale(0, RoundingMode.CEILING) // Round to next integer
            .multiply(scaleUnit)              // Start POINT
        return firstTick
    }

    /**
     * Each interval is drawn at topY: a bounded one as a horizontal segment with vertical drops to
     * the axis at both ends, an unbounded side as a ray ending in a two-stroke arrowhead. Open or
     * closed markers go only on bounded ends.
     */
    fun drawRanges(canvas: Canvas) {
        val baselineY = getBaselineY()
        val topY = getTopOffset()
        series.tokens.forEach { t ->
            // GET PIXEL COORDINATES
            val range = t as IntervalExpression
            val isFGL = BoundChecks.instance.isFractionGroup(range.getLowerBound()!!)
            val isVO = BoundChecks.instance.isVariableOperator(range.getUpperBound()!!)
            // The infinite x marks a side that is never drawn directly; when both sides are
            // unbounded, DEFAULT_MIN and DEFAULT_MAX give real ends instead.
            val startX = when {
                isFGL && !isVO -> Float.NEGATIVE_INFINITY  // unbounded on the left only
                else -> valueToX(if (isFGL) DEFAULT_MIN else range.getLowerValue()!!)
            }
            val endX = when {
                isVO && !isFGL -> Float.POSITIVE_INFINITY  // unbounded on the right only
                else -> valueToX(if (isVO) DEFAULT_MAX else range.getUpperValue()!!)
            }
            // LEFT RAY LOGIC
            if (isFGL) {
                // A left ray covers 70% of the space between the left padding and the interval's
                // upper end: paddingLeft 40 and endX 340 give a 210-pixel ray starting at x 130.
                val arrowSpan = (endX - paddingLeft) * ARROW_FRACTION
                val start = if (isVO) startX else endX - arrowSpan
                val arrowSize = AppHost.instance.dpToPx(ARROW_SIZE)

                canvas.drawLine(start, topY, endX, topY, linePaint3) // primary line
                canvas.drawLine(start, topY, start + arrowSize, topY - arrowSize / 2, linePaint3) //arrow 1
                canvas.drawLine(start, topY, start + arrowSize, topY + arrowSize / 2, linePaint3) //arrow 2
              } else {
                canvas.drawLine(startX, topY, startX, baselineY, linePaint3)
            }
            // RIGHT RAY LOGIC
            if (isVO) {
                // Mirrors the left ray, using 70% of the space from startX to the right padding.
                val arrowSpan = (width - paddingRight - startX) * ARROW_FRACTION
                val end = if (isFGL) endX else startX + arrowSpan
                val arrowSize = AppHost.instance.dpToPx(ARROW_SIZE)

                canvas.drawLine(startX, topY, end, topY, linePaint3) // primary line
                canvas.drawLine(end, topY, end - arrowSize, topY - arrowSize / 2, linePaint3) //arrow 1
                canvas.drawLine(end, topY, end - arrowSize, topY + arrowSize / 2, linePaint3) //arrow 2
            } else {
                canvas.drawLine(endX, topY, endX, baselineY, linePaint3)
            }
            // Main horizontal line
            if (!isFGL && !isVO) canvas.drawLine(startX, topY, endX, topY, linePaint3)

            // draw DOT/O marker
            if (!isFGL) drawMarker(canvas,startX, topY, range.isLowerClosed())  // Open/closed start marker at topY
            if (!isVO) drawMarker(canvas,endX, topY, range.isUpperClosed())  // Open/closed end marker at topY
        }
    }

    /**
     * Fills a 5dp circle with the theme colour and then outlines it with circleStrokePaint; the
     * colour is set on the shared fill paint on each call.
     */
    fun drawMarker(canvas: Canvas, x: Float, y: Float, filled: Boolean) {
        val radius = AppHost.instance.dpToPx(5f)
        val host = AppHost.instance
        val fillColor = if (filled) host.getTheme(ThemeIds.PRIMARY)!!.getIntegerValue("")!!
        else host.getTheme(ThemeIds.PRIMARY)!!.getIntegerValue("")!!
        circleFillPaint.color = fillColor
        // draw and stroke circle
        canvas.drawCircle(x, y, radius, circleFillPaint)
        canvas.drawCircle(x, y, radius, circleStrokePaint) // 1dp outline
    }

    /**
     * Must be called before the view measures or draws; the range has to be computed before the
     * intervals, since updateIntervals reads rangeSpan.
     */
    fun setData(data: ExprState, reverse: Boolean) {
        series = data
        reversed = reverse
        updateRange()
        updateIntervals()
    }

    companion object {
        // default range used where a side is unbounded
        val DEFAULT_MIN = DecimalMath.helper.largeValue()
        val DEFAULT_MAX = DecimalMath.helper.bigD()
        val ARROW_FRACTION = 0.7f // share of the free space used by a ray
        /**
         * Arrowhead length in dp, converted with dpToPx at draw time; each head's two strokes end
         * half that length above and below the ray.
         */
        val ARROW_SIZE = 15f
        val RATIO_WIDE = 0.25f    // Wide: padding as a share of the range width
        val RATIO_NARROW = 0.05f  // Narrow
    }
}
