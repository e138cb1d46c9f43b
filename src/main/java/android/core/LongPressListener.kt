/*
 * Long-click handler for a HapticDisplayView that takes one of three paths. In info mode it just
 * unlocks haptics. A repeatable model with no active session starts the repeat task on a new
 * Handler. Otherwise it forces haptic feedback and displays any pending value. Every path returns
 * true and consumes the click.
 */
package android.core

import android.os.Handler
import android.view.View

class LongPressListener (val view: HapticDisplayView) : View.OnLongClickListener {

    override fun onLongClick(clicked: View): Boolean {

        val helper = UiHelper.instance

        val isInfo = InfoChecker.instance.check(view.isInfo)
        if (isInfo) {
            view.setHapticsLocked(false)
            return true
        }

        val long = view.getModel()!!
        val isLong = long.isRepeatable() &&
                !helper.getSessionFor(view)!!.isActive()
        if (isLong) {

            // Handler() binds to the calling thread's Looper, and the posted task runs on that
            // thread.
            setHandler(view, Handler())
            val handler = handlerOf(view)!!
            val task = longPressTaskOf(view)!!
            handler.post(task)
            setMode(view, 0)
            return true
        }

        triggerHaptic(view, enforce = true)
        val type = view.getPendingValue()
        if (type != ActionType2.NONE) {

            view.display(type, label = labelOf(view))
        }

        view.setHapticsLocked(false)
        view.invalidate()

        return true
    }
    /**
     * Returning false tells the platform to skip its default long-press haptic, leaving feedback
     * to triggerHaptic.
     */
    override fun onLongClickUseDefaultHapticFeedback(view: View): Boolean {

        return false
    }
}
