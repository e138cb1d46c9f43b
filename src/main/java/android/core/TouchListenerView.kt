/*
 * A GestureScrollView that passes each touch event to an optional listener first, then lets the
 * parent class handle it and returns the parent's result.
 */
package android.core

import android.content.Context
import android.view.MotionEvent

class TouchListenerView(context: Context) : GestureScrollView(context) {
    private var touchListener: TouchListener? = null

    fun setTouchListener(listener: TouchListener?) {
        touchListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = touchListener
        if (listener != null) {
            listener.handleMotionEvent(event)
        }
        return super.onTouchEvent(event)
    }
}
