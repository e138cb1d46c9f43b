package android.core

import android.view.MotionEvent

/** A tap on the result of a conversion list: opens the value editor. */
class ConversionItemListener(private val fragment: ConversionFragment) : ItemTapListener {
    override fun onTap(event: MotionEvent): Boolean {
        ConversionFragment.editValue(fragment)
        return true
    }
}
