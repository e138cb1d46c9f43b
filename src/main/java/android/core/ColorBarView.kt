package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil

class ColorBarView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var paint: Paint? = Paint()
    private var barHeight: Float = 1f
    private var colorSource: ColorKeys? = null
    private var colorKey: String = ""

    /**
     * Sets the height of the bar in density-independent pixels.
     */
    fun setBarHeight(height: Float) {
        barHeight = height
    }

    /**
     * Sets the color theme source to resolve the color from.
     */
    fun setColorSource(colorSource: ColorKeys?) {
        this.colorSource = colorSource
    }

    /**
     * Sets the specific key within the color source to use for the bar color.
     */
    fun setColorKey(key: String) {
        colorKey = key
    }

    override fun onDraw(canvas: Canvas) {
        val ui = UiHelper
        val colorValue = ui.getTheme(colorSource)!!.getIntegerValue(colorKey)
        paint!!.color = colorValue!!
        val top = paddingTop.toFloat()
        val right = width.toFloat()
        val bottom = top + ui.dpToPx(barHeight)
        canvas.drawRect(0f, top, right, bottom, paint!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredHeight = UiHelper.dpToPx(barHeight) + paddingTop + paddingBottom
        val finalHeight = ceil(desiredHeight)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), finalHeight.toInt())
    }
}
