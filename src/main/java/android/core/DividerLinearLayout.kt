package android.core

import android.content.Context
import android.graphics.Canvas
import android.widget.LinearLayout

/**
 * A LinearLayout that draws a themed divider inside its bottom padding.
 * [showDivider] is passed on to the theme when drawing.
 */
class DividerLinearLayout(
    context: Context,
    style: RenderContext,
) : LinearLayout(context) {

    private var dividerStyle: RenderContext
    var showDivider = false

    init {
        setWillNotDraw(false) // allow onDraw()
        dividerStyle = style
    }

    // Draw separator inside the bottom padding
    override fun onDraw(canvas: Canvas) {

        // Draw only if there is padding area to decorate
        if (paddingBottom > 0) {
            val theme = AppHost.instance
                .getTheme(dividerStyle)!!

            // Separator is drawn inside the bottom padding only
            val sy = height - paddingBottom  // top edge of paddings
            val ey = height                  // bottom edge of whole layout

            theme.drawIndexed(
                canvas, width, sy, ey, showDivider
            )
        }
    }
}
