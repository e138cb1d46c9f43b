package android.core

import android.widget.ListView

/** Styles the lists of the conversion screens: theme background and scroll bar. */
object ListStyler {
    @JvmStatic
    fun style(list: ListView, themed: Boolean) {
        if (themed) DialogUtils.applyBackgroundColor(list)
        AppHost.setScrollbarThumb(list)
    }
}
