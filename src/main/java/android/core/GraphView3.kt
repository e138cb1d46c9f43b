/*
 * Plots a list of points on an axis chart. setData turns each Node into a ChartPoint through
 * Calculator, replaces the stored list and sets the axis range from the largest absolute x and y.
 * drawContent draws the axes with labels and arrows first. Then, for each point, it draws two
 * dashed guides to the axes and a thick round dot, using paints built once in init.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import java.math.BigDecimal

class GraphView3(context: Context) : AxisChartView(context) {
    /**
     * Stays null until setData runs, and drawContent then draws only the axes.
     */
    private var points: MutableList<ChartPoint>? = null

    private lateinit var linePaint4: Paint
    private lateinit var pointPaint: Paint

    init {
        initPaints4()
    }

    private fun initPaints4() {
        val appHost = AppHost.instance
        val theme = appHost.getTheme(RenderContext.DEFAULT)
        // The 1dp line width is truncated to whole pixels, e.g. 2.75px becomes 2; the 7dp dot
        // width is left fractional.
        val regularPenWidth = appHost.dpToPx(1f)
            .toInt()
            .toFloat()

        linePaint4 = Paint().apply {
            color = theme!!.getIntegerValue("")!!
            strokeWidth = regularPenWidth
        }
        val thickPenWidth = appHost.dpToPx(7f)
        pointPaint = Paint().apply {
            color = theme!!.getIntegerValue("")!!
            strokeWidth = thickPenWidth
            // With a ROUND cap, drawPoint renders a disc whose diameter equals the stroke width.
            strokeCap = Paint.Cap.ROUND
        }

        // Начальный размер и подписи осей
        setCellSize(250, 250)
        setXLabel(Labels.text(ResourceCodec.decryptString("")))
        setYLabel(Labels.text(SymbolCodec.decryptString("")))
    }

    override fun drawContent(canvas: Canvas) {
        // Сначала оси с подписями, затем точки
        this.drawAxes(
            canvas,
            showLabels = true,
            showArrows = true
        )

        points?.forEach {
            drawSegment(canvas, it.x, it.y)
        }
    }

    private fun drawSegment(
        canvas: Canvas,
        x: BigDecimal?,
        y: BigDecimal?
    ) {
        // Guides end where value zero maps to pixels, not at the chart edge.
        val max = BigDecimal.ZERO

        // вычисляем координаты осей
        val x0 = toPixelXFromDecimal(max).toFloat()
        val y0 = toPixelYFromDecimal(max).toFloat()

        // точки пересчитываем по графику
        val pointX = toPixelXFromDecimal(x!!).toFloat()
        val pointY = toPixelYFromDecimal(y!!).toFloat()

        // пунктир от точки до каждой из осей
        drawDashedLine(
            canvas,
            pointX.toDouble(),
            y0.toDouble(),
            pointX.toDouble(),
            pointY.toDouble(),
            3f,
            linePaint4
        )
        drawDashedLine(
            canvas,
            x0.toDouble(),
            pointY.toDouble(),
            pointX.toDouble(),
            pointY.toDouble(),
            3f,
            linePaint4
        )

        canvas.drawPoint(
            pointX,
            pointY,
            pointPaint
        )
    }

    fun setData(data: List<Node>) {
        points = ArrayList()

        var maxX = BigDecimal.ZERO
        var maxY = BigDecimal.ZERO

        data.forEachIndexed { _, r ->
            val real = ChartPoint(this)
            real.x = Calculator.instance.xValueOf(r)
            real.y = Calculator.instance.yValueOf(r)
            points!!.add(real)
            // Absolute maxima start at zero: points (-5, 2) and (3, -8) give setRange(5, 8); an
            // empty list gives setRange(0, 0).
            maxX = real.x!!.abs()
                .max(maxX)
            maxY = real.y!!.abs()
                .max(maxY)
        }
        setRange(
            maxX,
            maxY
        )
    }
}
