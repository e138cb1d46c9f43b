package android.core

import android.view.MotionEvent
import android.view.View

/** Touches on a row of the variable list: the row shows itself pressed while touched. */
class RowTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.isPressed = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.isPressed = false
        }
        return false
    }
}
