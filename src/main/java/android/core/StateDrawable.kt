/*
 * Subclasses StateListDrawable, overriding setState only to return super's result unchanged.
 */
package android.core

import android.graphics.drawable.StateListDrawable

class StateDrawable() : StateListDrawable() {
    override fun setState(stateSet: IntArray): Boolean {
        val ret = super.setState(stateSet)
        return ret
    }
}
