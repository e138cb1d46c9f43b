package android.core

import android.view.MotionEvent

/** A tap on the result of the converter: opens the value editor. */
class ResultClickHandler(private val fragment: ConversionFragment) : ItemTapListener {
    override fun onTap(event: MotionEvent): Boolean {
        ConversionFragment.editValue(fragment)
        return true
    }
}
