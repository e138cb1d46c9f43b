package android.core

import android.content.Context

/** The label of a value row in the detail screen. */
class CirclePageIndicator2(context: Context, style: RenderContext, label: String) : HeaderView(context, style) {
    init {
        setText(label)
    }
}
