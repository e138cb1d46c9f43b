/*
 * Touch handler for a HapticDisplayView. A press triggers haptics and locks the view, a release
 * runs the stored long-press task, and any release or cancel removes that task from the view's
 * handler. Views not owned by ColorKeys.M must first pass the session's isAllowed check. It always
 * returns false, so the event keeps propagating, and it redraws the overlay after each event it
 * accepts.
 */
package android.core

import android.view.MotionEvent
import android.view.View

class OverlayTouchListener(
    private val overlay: HapticDisplayView
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val uiManager = UiHelper.instance
        val themeProfile = uiManager.getSessionFor(overlay)!!

        // The session's pending flag picks whether the pending or the current value is checked for
        // permission.
        val interactionId = if (themeProfile.isPending) {
            overlay.getPendingValue()
        } else {
            overlay.getCurrentValue()
        }

        if (overlay.getOwner() != ColorKeys.M) {
            if (!themeProfile.isAllowed(interactionId)) {
                return false
            }
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            val showPending = themeProfile.isPending
            HapticDisplayView.triggerHaptic(overlay, showPending)
            overlay.isHapticsLocked = true
        }

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Releasing runs the pending long-press task; cancelling only unlocks.
            if (overlay.isHapticsLocked) {
                if (event.action == MotionEvent.ACTION_UP) {
                    val longPressTask = HapticDisplayView.longPressTaskOf(overlay)!!
                    longPressTask.run()
                } else {
                    overlay.isHapticsLocked = false
                }
            }

            // This cancels a long-press post that is still scheduled so it cannot fire after the
            // finger lifts. Clearing the handler lets later releases skip this step.
            val previousHandler = HapticDisplayView.handlerOf(overlay)
            if (previousHandler != null) {
                val longPressTask = HapticDisplayView.longPressTaskOf(overlay)!!
                previousHandler.removeCallbacks(longPressTask)
                HapticDisplayView.setHandler(overlay, null)
            }
        }

        overlay.invalidate()
        return false
    }
}
