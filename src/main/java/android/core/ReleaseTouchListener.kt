package android.core

import android.view.MotionEvent
import android.view.View

class ReleaseTouchListener(@JvmField val owner: ConversionFragment) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                // Consume press so release can be detected
                return true

            MotionEvent.ACTION_UP -> {
                // On release, notify the owning fragment
                ConversionFragment.editValue(owner)
                return true
            }
        }
        return false
    }
}
