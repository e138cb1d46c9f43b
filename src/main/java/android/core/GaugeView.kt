package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface

import java.math.BigDecimal

/**
 * A gauge that displays an angular number on angular coordinates.
 */
class GaugeView(context: Context) : AxisChartView(context) {

    /**
     * Model with an angular number.
     */
    private var model3: AngularNumber? = null

    init {
        setup()
    }

    /**
     * Sets up remaining views.
     */
    private fun setup() {
        setCellSize(250, 250)
    }

    /**
     * Draws a chart.
     *
     * @param canvas canvas
     */
    override fun drawContent(canvas: Canvas) {
        val model = model3!!
        val angle = model.getNumericValue()
            ?: // no content
            return
        val uiHelper = UiHelper.instance
        val theme = uiHelper.getTheme(ColorKeys.THEME)!!
        val backColor = theme.getIntegerValue("")!!
        val lineColor = theme.getIntegerValue("")!!
        val angleColor = theme.getIntegerValue("")!!
        val unitColor = theme.getIntegerValue("")!!
        val angularUnit = model.ensureCached()

        // get bounds
        val leftBound = startValue!!.toFloat()
        val rightBound = endValue!!.toFloat()

        // translate coordinates
        val left = toPixelX(leftBound.toDouble()).toFloat()
        val bottom = toPixelY(rightBound.toDouble()).toFloat()

        // origin
        val originXPixel = toPixelX(0.0)
        val originX = originXPixel.toFloat()
        val originYPixel = toPixelY(0.0)
        val originY = originYPixel.toFloat()

        // one unit
        val oneX = toPixelX(1.0)
        val oneUnit = oneX.toFloat() - originX

        // labels positions
        val labelOnRight: Boolean = left > originX
        val labelUnderAxis: Boolean = bottom < originY

        // set up
        val paint = Paint()
        paint.setAntiAlias(true)
        configurePaint(paint, backColor, 0.5f)
        paint.setTextSize(uiHelper.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat())
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))

        // draw an outer circle
        paint.setStyle(Paint.Style.STROKE)
        canvas.drawCircle(originX, originY, oneUnit, paint)

        // draw axes
        drawAxes(canvas, true, true)

        // draw the angle arc
        configurePaint(paint, lineColor, 1.0f)
        val deltaX = toPixelX(0.2).toFloat()
        val dX = deltaX - originX
        var sweepAngle = -angle.toFloat()
        if (angularUnit == ActionType2.TAN) {
            // check sign
            if (model.getValueDecimal().signum() < 0) {
                // negative angle
                sweepAngle = -sweepAngle
            }
        }
        canvas.drawArc(RectF(originX - dX, originY - dX, originX + dX, originY + dX), 0f, sweepAngle, false, paint)
        paint.setStyle(Paint.Style.FILL)

        // draw ray
        if (left != originX) {
            if (angularUnit === ActionType2.SIN || angularUnit === ActionType2.COS) {
                configurePaint(paint, unitColor, 2.0f)
            } else {
                configurePaint(paint, lineColor, 1.0f)
            }
            canvas.drawLine(originX, originY, left, bottom, paint)

            // labels
            var pointF = labelPosition(originX, originY, left, bottom, labelOnRight, labelUnderAxis, originX, originY, "", paint)
            canvas.drawText("", pointF.x, pointF.y, paint)
        }

        // draw sine
        if (angularUnit === ActionType2.SIN || angularUnit === ActionType2.TAN) {
            configurePaint(paint, angleColor, 3.0f)
        } else {
            configurePaint(paint, lineColor, 1.0f)
        }
        canvas.drawLine(left, originY, left, bottom, paint)

        // labels
        var pointF = labelPosition(left, originY, left, bottom, labelOnRight, labelUnderAxis, originX, originY, "", paint)
        canvas.drawText("", pointF.x, pointF.y, paint)

        // cosine
        if (angularUnit === ActionType2.COS) {
            configurePaint(paint, angleColor, 3.0f)
        } else {
            if (angularUnit === ActionType2.TAN) configurePaint(paint, unitColor, 2.0f) else configurePaint(paint, lineColor, 1.0f)
        }
        canvas.drawLine(originX, originY, left, originY, paint)

        // labels
        pointF = labelPosition(originX, originY, left, originY, labelOnRight, labelUnderAxis, originX, originY, "", paint)
        canvas.drawText("", pointF.x, pointF.y, paint)

        // draw a dashed line
        paint.setStrokeWidth(uiHelper.dpToPx(1f).toInt().toFloat())
        paint.setColor(theme.getIntegerValue("")!!)
        drawDashedLine(canvas, originX.toDouble(), bottom.toDouble(), left.toDouble(), bottom.toDouble(), 3f, paint)
    }

    /**
     * Configures a paint.
     *
     * @param paint paint
     * @param color color
     * @param density density
     */
    private fun configurePaint(paint: Paint, color: Int, density: Float) {
        paint.setColor(color)
        paint.setStrokeWidth(UiHelper.instance.dpToPx(density))
    }

    /**
     * Calculates the position of a label.
     *
     * @param x1         "from" x-coordinate
     * @param y1         "from" y-coordinate
     * @param x2         "to" x-coordinate
     * @param y2         "to" y-coordinate
     * @param labelRight true if label should be drawn on the right side
     * @param labelUnder true if label should be drawn under axis
     * @param originX    x-coordinate of origin
     * @param originY    y-coordinate of origin
     * @param text       text to draw
     * @param paint      paint for text
     *
     * @return label position
     */
    private fun labelPosition(x1: Float, y1: Float, x2: Float, y2: Float, labelRight: Boolean, labelUnder: Boolean, originX: Float, originY: Float, text: String, paint: Paint): PointF {
        val result = PointF()
        val width = paint.measureText(text)
        val average = PointF((x1 + x2) / 2, (y1 + y2) / 2)
        if (x1 == x2) {
            val margin = UiHelper.instance.dpToPx(8f)

            // line vertical
            result.y = average.y + -(-paint.ascent() + paint.descent()) / 2 + -paint.ascent()
            if (result.y < originY) {
                result.y = kotlin.math.min(result.y, originY - paint.descent())
            } else {
                result.y = kotlin.math.max(result.y, originY + -paint.ascent())
            }
            if (labelRight) {
                result.x = x1 + margin
            } else {
                result.x = x1 - margin - width
            }
        } else if (y1 == y2) {
            // line horizontal
            result.x = average.x - width / 2
            val margin = UiHelper.instance.dpToPx(5f)
            if (labelUnder) {
                result.y = y1 + margin + -paint.ascent()
            } else {
                result.y = y1 - margin - paint.descent()
            }
        } else {
            // other line
            val deltaY = kotlin.math.abs(y2 - y1) * 0.08f
            val deltaX = kotlin.math.abs(x2 - x1) * 0.08f
            if (labelUnder) {
                result.y = average.y - deltaX - paint.descent()
            } else {
                result.y = average.y + deltaX + -paint.ascent()
            }

            // x-coordinate
            result.x = if (labelRight) average.x - deltaY else average.x + deltaY
        }
        return result
    }

    /**
     * Sets up a gauge.
     *
     * @param model gauge's model
     */
    fun setModel(model: AngularNumber) {
        model3 = model
        if (model.ensureCached() === ActionType2.TAN) {
            // compute maximum
            val value = model.getValueDecimal()
            if (value.signum() != 0) {
                val abs = value.abs()
                // maximum
                val max: BigDecimal
                if (abs.compareTo(BigDecimal.ONE) >= 1) {
                    max = abs.multiply(BigDecimal.valueOf(1.1))
                } else {
                    max = BigDecimal.valueOf(1.2)
                }
                setRangeIfValid(max, max)
                if (abs.compareTo(HighPrecisionMath.helper.getTwoHundred()) <= 0) {
                    setSteps(BigDecimal.ONE, BigDecimal.ONE, BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.5), BigDecimal.valueOf(0.5))
                }
            }
        } else {
            // default range
            setRangeIfValid(BigDecimal.valueOf(1.2), BigDecimal.valueOf(1.2))
            setSteps(BigDecimal.ONE, BigDecimal.ONE, BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.5), BigDecimal.valueOf(0.5))
        }
        setRange(model.getDerivativeDecimal(), model.loadResult())
    }

    companion object
}
