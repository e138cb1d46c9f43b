/*
 * Draws a chart view with a circle around the origin, the axes, and one dot per node in the
 * model's loaded page list. On attach, the model's current node supplies the x and y values passed
 * to setRange. The circle's radius is derived from that same node through Builder's evaluate and
 * magnitude. Paint colors come from the chart theme when the view is constructed, and stroke
 * widths are set in dp on every draw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import java.math.BigDecimal

class OrbitView(context: Context, private val model2: RootFunction) : AxisChartView(context) {

    private var circlePaint: Paint? = null
    private var pointPaint: Paint? = null

    init {
        initPaints3()
    }

    /**
     * Runs when the view is attached, so the range reflects the model's node at that moment rather
     * than at construction.
     */
    private fun loadPosition() {
        val node = model2.getNodeOrNull()
        val calc = Calculator.CellRules
        val xNumber = calc.toNumber(node)
        val yNumber = calc.getYNumber(node)

        setRange(
            calc.getBigDecimal(xNumber),
            calc.getBigDecimal(yNumber)
        )
    }

    /**
     * Sets the fixed parts of the chart: a minimum size of 250 pixels each way, the axis labels
     * and the two theme-colored paints.
     */
    private fun initPaints3() {
        setMinimumWidth(250); setMinimumHeight(250)
        setXLabel(StringFormatter.getMessage(MessageKeys.decodeString("")))
        setYLabel(StringFormatter.getMessage(MessageKeys.decodeString("")))

        val theme = AppHost.instance.getTheme(RenderContext.CHART)!!

        circlePaint = Paint().also { paint ->
            paint.color = theme.getIntegerValue("")!!
            paint.style = Paint.Style.STROKE
        }

        // A round stroke cap makes each drawPoint call render as a filled dot whose diameter
        // equals the stroke width.
        pointPaint = Paint().also { paint ->
            paint.color = theme.getIntegerValue("")!!
            paint.strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * The node must be non-null here; its evaluated magnitude is converted to a pixel radius by
     * valueToHalfWidth.
     */
    private fun getRadius(): Double {
        val builder = Builder.getInstance()
        val node = model2.getNodeOrNull()!!
        val bounds = builder.evaluate(node)
        return valueToHalfWidth(BigDecimal.valueOf(builder.magnitude(bounds)))
    }

    override fun drawContent(canvas: Canvas) {
        // Draw a circle around the origin
        val zero = BigDecimal.ZERO
        val centerX = toPixelXFromDecimal(zero).toFloat()
        val centerY = toPixelYFromDecimal(zero).toFloat()
        // A 1dp stroke is applied on every draw, so the outline width follows the current density.
        val strokeWidth = AppHost.instance.dpToPx(1f).toInt()
        circlePaint!!.strokeWidth = strokeWidth.toFloat()
        canvas.drawCircle(centerX, centerY, getRadius().toFloat(), circlePaint!!)

        // The axes are drawn after the circle so they appear on top of it.
        drawAxes(canvas, true, true)

        // Draw the points
        val size = AppHost.instance.dpToPx(7f)
        // A 7dp stroke with the round cap gives dots about 7dp across.
        pointPaint!!.strokeWidth = size
        for (node in model2.pageListLoaded!!) {
            drawPoint(canvas, node, pointPaint)
        }
    }

    /**
     * Maps the node's x and y values through the same pixel conversions as the circle center, so
     * points line up with the origin and axes.
     */
    fun drawPoint(canvas: Canvas, node: Node?, paint: Paint?) {
        val calc = Calculator.CellRules
        val xNumber = calc.toNumber(node)
        val yNumber = calc.getYNumber(node)
        val x = toPixelXFromDecimal(calc.getBigDecimal(xNumber)).toFloat()
        val y = toPixelYFromDecimal(calc.getBigDecimal(yNumber)).toFloat()

        canvas.drawPoint(x, y, paint!!)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadPosition()
    }

}
