/*
 * Base scroll view that, on each scroll change, refreshes the item views of the current journal
 * entry when it is a SwipeItemView, and also refreshes the selection menu when that menu has a
 * service. Touches go through a gesture detector built with a TapDismissListener.
 */
package android.core

import android.content.Context
import android.view.GestureDetector
import android.widget.ScrollView

abstract class GestureScrollView(context: Context) : ScrollView(context) {
    init {
        this.initListeners()
    }

    private fun initListeners() {
        this.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            val entry = Journal.current

            if (entry is SwipeItemView) {
                entry.updateItemViews()

                val menu = SelectionMenu.defaults

                if (menu.service != null) {
                    menu.refreshService()
                }
            }
        }

        val detector = GestureDetector(this.context, TapDismissListener())

        // The detector's return value is the listener's result, so a gesture it consumes is not
        // handed on to the ScrollView's own touch handling.
        this.setOnTouchListener { view, event ->
            detector.onTouchEvent(event)
        }
    }
}
