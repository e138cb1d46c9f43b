/*
 * Refreshes a haptic display with its pending or current value and label, chosen by the session's
 * pending state. While the model is repeatable and a repeat handler exists, it bumps the mode
 * count and posts the long-press task again.
 */
package android.core

class PollRunnable(@JvmField val view: HapticDisplayView) : Runnable {
    override fun run() {
        val builder = AppHost.instance.getSessionFor(view)!!
        val value = if (builder.isPending) view.getPendingValue() else view.getCurrentValue()
        val label = if (builder.isPending) HapticDisplayView.labelOf(view) else HapticDisplayView.lastTextOf(view)
        view.setHapticsLocked(false)
        view.display(value, label)
        if (view.checker != null) {
            view.checker!!.refresh()
        }
        val codeView = view.getModel()!!
        if (codeView.isRepeatable() && view.getRepeatHandler() != null) {
            view.triggerHaptic(false)
            view.setMode(view.getMode() + 1)
            // Modes up to 10 give a delay of 100, and 11 and above give 50, so repeats speed up
            // after ten steps.
            val delay = (if (view.getMode() <= 15 && view.getMode() <= 10) 100 else 50).toLong()
            view.getRepeatHandler()!!.postDelayed(view.longPressTask!!, delay)
        }
    }
}
