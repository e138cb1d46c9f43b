/*
 * On every touch, turns the result list's vertical scrollbar on and returns false, so the event is
 * not consumed and still reaches the view.
 */
package android.core

import android.view.MotionEvent
import android.view.View

class ScrollbarTouchListener(private val scrollPanel: ResultListView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scrollPanel.setVerticalScrollBarEnabled(true)
        return false
    }
}
