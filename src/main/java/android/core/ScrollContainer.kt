package android.core

import android.content.Context
import android.widget.ScrollView

/** The scrolling body of the app's dialogs, with the theme's scroll bar. */
class ScrollContainer(context: Context?) : ScrollView(context) {
    init {
        isVerticalScrollBarEnabled = true
        AppHost.setScrollbarThumb(this)
    }
}
