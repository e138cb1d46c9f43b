package android.core

import android.os.Handler

/*
 * The key helpers as the key listeners call them (see the companion of [HapticDisplayView]).
 */

fun triggerHaptic(view: HapticDisplayView, enforce: Boolean) {
    HapticDisplayView.triggerHaptic(view, enforce)
}

fun handlerOf(view: HapticDisplayView): Handler? = HapticDisplayView.handlerOf(view)

fun longPressTaskOf(view: HapticDisplayView): Runnable? = HapticDisplayView.longPressTaskOf(view)

fun setHandler(view: HapticDisplayView, handler: Handler?) {
    HapticDisplayView.setHandler(view, handler)
}

fun setMode(view: HapticDisplayView, mode: Int) {
    HapticDisplayView.setMode(view, mode)
}

fun labelOf(view: HapticDisplayView): String = HapticDisplayView.labelOf(view)

/** The key's action. */
fun HapticDisplayView.getModel(): ActionHandler? = model

fun HapticDisplayView.setHapticsLocked(locked: Boolean) {
    isHapticsLocked = locked
}
