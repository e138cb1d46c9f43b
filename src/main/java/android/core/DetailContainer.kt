package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** Holds the content of a settings page on the theme's background; [framed] adds the page margins. */
class DetailContainer(context: Context, content: View, framed: Boolean) : FrameLayout(context) {
    init {
        DialogUtils.applyBackgroundColor(this)
        if (framed) {
            val pad = AppHost.dpToPx(UiDefaults.FORM_PADDING.toFloat()).toInt()
            setPadding(pad, pad, pad, pad)
        }
        addView(content, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
