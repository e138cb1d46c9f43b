package android.core

import android.content.Context
import android.graphics.Canvas
import android.widget.LinearLayout

class ChartView(context: Context?, renderContext: RenderContext) : LinearLayout(context) {
    private var model: RenderContext

    init {
        setWillNotDraw(false)
        orientation = 1
        model = renderContext
    }

    // Drawing is delegated to the theme of the current render context
    override fun onDraw(canvas: Canvas) {
        UiHelper.getTheme(model)!!.drawView(canvas, this)
    }
}
