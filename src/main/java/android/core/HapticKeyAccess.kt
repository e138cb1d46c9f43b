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

/** Is the key restricted (its slot locked or disabled, see [PrefKey.isReadOnly]), so that a long press runs nothing? */
val HapticDisplayView.isInfo: Boolean
    get() = model?.isReadOnly() == true

/** The actions that repeat while their key is held: deleting and moving the cursor. */
private val repeatingActions = setOf(
    ActionType2.BACKSPACE, ActionType2.DELETE,
    ActionType2.CURSOR_LEFT, ActionType2.CURSOR_RIGHT, ActionType2.CURSOR_UP, ActionType2.CURSOR_DOWN
)

/** Does the key repeat its action while held (delete and the cursor keys)? */
fun ActionHandler.isRepeatable(): Boolean = getActionType() in repeatingActions

/** The kind of settings cell that the key's slot names, if it names one. */
fun HapticDisplayView.getCellKind(): CellKind? = CellKind.values().firstOrNull { it.name == model?.name }
