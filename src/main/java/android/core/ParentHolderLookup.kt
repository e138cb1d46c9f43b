/*
 * Walks up a view's parents to the nearest keypad view and reads its scale or horizontal offset.
 * It yields 0 when no such ancestor exists.
 */
package android.core

import android.view.View

class ParentHolderLookup {
    fun getOffset(target: View, isScale: Boolean): Float {
        val holder = findParentHolder(target) ?: return 0f
        return if (isScale) holder.getScale() else holder.offsetX
    }

    fun findParentHolder(target: View?): BaseKeypadView? {
        // A null target throws here, and the loop ends at the view that has no parent.
        var p = target!!.parent
        while (p != null) {
            if (p is BaseKeypadView) return p
            p = p.parent
        }
        return null
    }

    companion object {
        @JvmStatic
        fun findHolderVia(holder: ParentHolderLookup, target: View?): BaseKeypadView? =
            holder.findParentHolder(target)
    }
}
