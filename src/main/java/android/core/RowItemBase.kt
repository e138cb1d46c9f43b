/*
 * Theme base that draws section rows as a horizontal rule with an optional label set in a rounded
 * pill. It also draws a centered title with the same rounded background. The init block fills the
 * theme's property table, and the drawing methods read colors, line width and gaps back from it
 * together with density and stroke scale. Both draw paths share drawRoundedEnds to cap the label
 * background with half circles.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Base theme that draws row separator lines and rounded caption backgrounds.
 */
abstract class RowItemBase(name: String, iconUrl: String, bgImage: String, cornerRadiusRes: Int, gravity: Int, flagA: Boolean, flagB: Boolean)
    : ThemeBase(name, iconUrl, bgImage, cornerRadiusRes, gravity, flagA, flagB) {

    companion object {
    }

    /**
     * initDefaults runs before the settings below. These set a value for all modes or, through
     * setAngleProperty, for one angle mode.
     */
    init {
        initDefaults()
        setProperty("", 0)
        setProperty("", 2)
        setProperty("", 5)
        setProperty("", 2)
        setProperty("", 2)
        setProperty("", 6)
        setProperty("", 2)
        setAngleProperty("", AngleMode.WIDE, 4)
        setProperty("", 0)
        setProperty("", 55)
        setAngleProperty("", AngleMode.SHORT, 56)
        setAngleProperty("", AngleMode.WIDE, 59)
        setProperty("", 35)
        setAngleProperty("", AngleMode.WIDE, 33)

        setProperty("", 1)
        setProperty("", 3)
        setAngleProperty("", AngleMode.TALL, 2)
        setAngleProperty("", AngleMode.WIDE, 2)
        setProperty("", 0)
        setAngleProperty("", AngleMode.TALL, 2)
        setAngleProperty("", AngleMode.WIDE, 2)
        setProperty("", 21)
        setProperty("", 46)
        setAngleProperty("", AngleMode.WIDE, 47)
        setProperty("", 24)
        setAngleProperty("", AngleMode.WIDE, 26)

        setProperty("", 3)
        setAngleProperty("", AngleMode.TALL, 2)
        setAngleProperty("", AngleMode.WIDE, 2)
        setProperty("", 0)
        setAngleProperty("", AngleMode.TALL, 2)
        setAngleProperty("", AngleMode.WIDE, 2)
        setProperty("", 12.5f)
        setAngleProperty("", AngleMode.WIDE, 11)

        setProperty("", 18)
        setProperty("", 12)
        setProperty("", 0)

        setProperty("", 0)

        setProperty("", ColorResolver.maxOffset)
        setProperty("", ColorResolver.startOffset)
        setProperty("", Color.TRANSPARENT)
        setProperty("", Color.rgb(96, 96, 96))
        setProperty("", Color.TRANSPARENT)
        setProperty("", Color.rgb(148, 148, 148))
        setProperty("", Color.rgb(0, 0, 128))
    }

    /**
     * The bottom value comes from a table keyed by mode, buffer and index, and it is used only
     * when compress is false and cA is non-negative. Other indexes keep 0. For example, STANDARD
     * with an EXTENDED buffer at index 2 gives 2.1.
     */
    override fun getBornersF(
        space: CalcMode,
        buffer: BufferSign,
        index: Int,
        cA: Int,
        b: Boolean,
        compress: Boolean,
        m: Boolean
    ): RectF {
        var bottom = 0f

        if (!compress && cA >= 0) {
            if (space == CalcMode.STANDARD) {
                if (buffer == BufferSign.EXTENDED) {
                    when (index) {
                        0 -> bottom = 4.1f
                        2 -> bottom = 2.1f
                    }
                } else {
                    when (index) {
                        0 -> bottom = 27.1f
                        1 -> bottom = 11.7f
                    }
                }
            } else {
                if (buffer == BufferSign.EXTENDED) {
                    when (index) {
                        0 -> bottom = 4.3f
                        2 -> bottom = 15.3f
                    }
                } else {
                    when (index) {
                        0 -> bottom = 14.6f
                        1 -> bottom = 4.0f
                    }
                }
            }
        }

        // Left is always 0 and top is always 4, and right is 5 unless b is set.
        return RectF(
            0f,
            4f,
            if (b) 0f else 5f,
            bottom
        )
    }

    override fun getColor(): Int? = getColorProperty("")

    override fun formatCaption(tv: SegmentedTextView, index: Int): String? {
        // A null segment gives null and an empty one is returned bare. All other segments get the
        // subscript and caps tags.
        val raw = tv.getSegmentText(index) ?: return null
        return if (raw.isNotEmpty()) "<sub1><caps>$raw" else raw
    }

    override fun formatTitle(expr: ExpressionTextView?): String? {
        val raw = super.formatTitle(expr)!!
        // The prefix is 11 characters long, so the substring drops it whole and the marker is put
        // back without the space. For example, "<sub1><u> ►x" becomes "<sub1><u>►x". super must
        // not return null here.
        return if (raw.startsWith("<sub1><u> ►")) {
            "<sub1><u>►" + raw.substring(11)
        } else {
            raw
        }
    }

    /**
     * Caps both ends of a label's background with circles whose radius is half the background
     * height, centered just outside each end. Clipping to the background band widened by the
     * radius keeps the circles from spilling above or below it.
     */
    fun drawRoundedEnds(canvas: Canvas, x: Float, y: Float, layout: TextLayoutRenderer, paint: Paint) {
        val paddingTop = layout.getBackgroundAscent()!!
        val paddingBottom = layout.getBackgroundDescent()!!
        val paddingLeft = layout.getBackgroundOffset()!!
        val textHeight = layout.getAscent()
        val textWidth = layout.getWidth()
        val baseline = y + textHeight
        val backgroundY = baseline - paddingTop + paddingLeft

        val radiusX = (paddingTop + paddingBottom) / 2
        val radiusY = backgroundY + radiusX

        canvas.save()
        canvas.clipRect(x - radiusX - 1, backgroundY, x + textWidth + radiusX + 1, baseline + paddingBottom + paddingLeft)
        canvas.drawCircle(x - 1, radiusY, radiusX.toFloat(), paint)
        canvas.drawCircle(x + textWidth + 1, radiusY, radiusX.toFloat(), paint)
        canvas.restore()
    }

    override fun drawRowLines(canvas: Canvas, view: SegmentedTextView?, row: Int, column: Int, span: Int) {
        val color = getColorProperty("")!!
        val width = view!!.width
        val height = view.height
        // Each column is the view width divided by defaultValue, and the line ends half a line
        // width early.
        val widthVal =  width / view.defaultValue

        val startX = column * widthVal
        val lineWidth = getFloatProperty("", AngleMode.TALL)!!
        val endX = startX + span * widthVal - (lineWidth * getDensity() / 2).toInt()
        val lineHeight = 1
        val brush = getLinePaint()
        brush.color = color
        brush.strokeWidth = lineHeight * getStrokeScale()
        // The rule sits slightly below the vertical middle of the view.
        val centerY = height.toFloat() / 2f * 1.1f
        val segmentText: TextLayoutRenderer? = getRowLayout(view, row)
        if (segmentText != null) {
            val text = segmentText.getText()!!
            if (text.isNotEmpty()) {
                val h1 = segmentText.getAscent()
                val h2 = segmentText.getDescent()
                val startXFloat = startX.toFloat()
                canvas.drawLine(startXFloat, centerY, startXFloat + getDimension("") * getDensity(), centerY, brush)
                // The label starts after two gaps plus half its height, which leaves room for the
                // left rounded end.
                val centerX = startXFloat + (getDimension("") + getDimension("")) * getDensity() + (h1 + h2) / 2f
                val topY = (height.toFloat() - h1 - h2) / 2f
                drawRoundedEnds(canvas, centerX, topY, segmentText, brush)
                segmentText.draw(canvas, centerX, topY)
                canvas.drawLine(centerX + (segmentText.getWidth() + getDimension("") * getDensity()), centerY, endX.toFloat(), centerY, brush)
                // Returning here means the full-width line below is drawn only for rows without a
                // label.
                return
            }
        }
        canvas.drawLine(startX.toFloat(), centerY, endX.toFloat(), centerY, brush)
    }

    override fun drawHeader(canvas: Canvas, view: ExpressionTextView?) {
        val width = view!!.width
        val height = view.height
        val main = getTitleLayout(view)
        // Centers the title. Its rounded background is drawn only when the layout has a background
        // paint.
        val textMeasureWidth = (width - main.getWidth()) / 2f
        val textMeasureHeight = (height - main.getAscent() - main.getDescent()) / 2f
        val pO = main.getBackgroundPaint()
        if (pO != null) {
            drawRoundedEnds(canvas, textMeasureWidth, textMeasureHeight, main, pO)
        }
        main.draw(canvas, textMeasureWidth, textMeasureHeight)
    }

    override fun getBackgroundColor(): Int {
        return getColorProperty("")!!
    }

}
