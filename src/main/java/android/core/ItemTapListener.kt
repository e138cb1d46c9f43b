package android.core

import android.view.MotionEvent

/** Takes a tap on a formula view (a [SwipeItemView]) in place of its own handling. */
fun interface ItemTapListener {
    /** Returns true when the tap was handled. */
    fun onTap(event: MotionEvent): Boolean
}
