/*
 * Sizes and draws one text label kept in an AxisConfig holder, which setText or setStyle creates
 * when it is first needed. onLayout sets the baseline from the font ascent, passes it to the
 * holder, measures the width, and sets the height to ascent plus descent. drawContent picks the
 * label with chooseLabel and then draws it with drawCell.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

// Layout element that draws a single text label
class TextNode(document: FormatSettings) : LayoutElement(document) {
    

    public var textLayout: AxisConfig? = null
        

    /**
     * Needs setText or setStyle to have been called first; if not, the `!!` on textLayout throws.
     */
    public override fun onLayout() {
        initPaint()
        setBaseline(getAscent())
        textLayout!!.setMaxValue(0f)
        textLayout!!.setMinValue(baseline)
        size.x = measureWidth(textLayout!!)
        size.y = baseline + getDescent()
    }

    fun getStyle(): ActionType2 {
        // Returns DEFAULT when no text or style has been set yet.
        val tl = textLayout ?: return ActionType2.DEFAULT
        return tl.getType()!!
    }


    fun setStyle(style: ActionType2) {
        if (textLayout == null) {
            textLayout = AxisConfig(this)
        }
        textLayout!!.setType(style)
        // Each style or text change also clears the holder's format.
        textLayout!!.setFormat(null)
    }

    public override fun drawContent(canvas: Canvas, s: String?) {
        var s = s
        s = chooseLabel(s, isActiveType(true), false, isSelected())
        drawCell(canvas, textLayout!!, s)
    }


    fun setText(s: String) {
        if (textLayout == null) {
            textLayout = AxisConfig(this)
        }
        textLayout!!.setLabel(s)
        textLayout!!.setFormat(null)
    }
}
