package android.core

/*
 * The session's state as the key views and the hardware-key path ask for it (see [ModeSelection]).
 * Members of the same name on [ModeSelection] take precedence over these.
 */

/** The calculator mode of the session (see [SessionController.getMode]). */
fun ModeSelection.getMode(): CalcMode = (this as SessionController).getMode()

/** Does the session wait for the key that completes a two-key command, so that keys run their pending functions? */
val ModeSelection.isPending: Boolean
    get() = getModelState().score != 0

/** May the key of [action] be used now (see [ModeSelection.isEnabled])? */
fun ModeSelection.isAllowed(action: ActionType2): Boolean = isEnabled(action)

/** Is the session busy with an evaluation (see [ModeSelection.isBusy])? */
fun ModeSelection.isActive(): Boolean = isBusy()

/** Sets the display mode and the filter of the results (see [CalculatorController.applyDisplay], [EditableSelection.setLayout]). */
fun ModeSelection.setMode(mode: Alignment?, filter: Filter?) {
    when (this) {
        is CalculatorController -> applyDisplay(mode, filter)
        is EditableSelection -> setLayout(mode, filter)
    }
}

/** The calculator mode of the session. */
fun ModeSelection.getCalculatorMode(): CalcMode? = (this as? SessionController)?.getMode()
