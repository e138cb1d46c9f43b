/*
 * A LinearLayout that paints a square grid of thin lines behind its children in the theme's GRID
 * colour, and draws nothing when that colour is zero.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

class GridBackgroundLayout(context: Context?) : LinearLayout(context) {

    init {
        enableDrawing()
    }

    /**
     * ViewGroups skip onDraw by default, so without this call the grid would never be painted.
     */
    fun enableDrawing() {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val themeHelper = UiHelper.instance
        val theme = themeHelper.getTheme(ColorKeys.GRID)!!
        val color = theme.getIntegerValue("")!!

        if (color != 0) {
            val paint = Paint()
            paint.color = color

            val lineSize = themeHelper.dpToPx(0.5f)
            paint.strokeWidth = lineSize
            val grid = themeHelper.dpToPx(30.0f)

            // Lines start at minus twice the line width and step by the grid size until they pass
            // the width or height; with a 1 px line and a 60 px grid they fall at -2, 58, 118 and
            // so on.
            var pos = -lineSize * 2
            while (pos < width) {
                canvas.drawLine(pos, 0f, pos, height.toFloat(), paint)
                pos += grid
            }

            pos = -lineSize * 2
            while (pos < height) {
                canvas.drawLine(0f, pos, width.toFloat(), pos, paint)
                pos += grid
            }
        }
    }
}
