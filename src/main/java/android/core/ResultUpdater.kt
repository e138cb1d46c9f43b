/*
 * Pushes the session's display mode back into the session and refreshes the focused panel's
 * checker, and reports whether the calculator activity is in the foreground.
 */
package android.core

class ResultUpdater {
    fun stateOf(session: CalculatorSession?): Alignment {
        // Only FIXED is kept; any other display mode maps to DEFAULT.
        return if (session!!.getDisplayMode() == Alignment.FIXED) Alignment.FIXED else Alignment.DEFAULT
    }

    fun applyResult(session: CalculatorSession?, keypad: BaseKeypadView?, filter: Filter) {
        val mode = stateOf(session);
        session!!.setMode(mode, filter);
        val controller = keypad!!.focusedPanel();
        // The checker is refreshed only if a focused panel exists and has one.
        if (controller != null && controller!!.checker != null) {
            val checker = controller!!.checker!!;
            checker.refresh();
        }
    }

    fun isForeground(): Boolean {
        val host = AppHost.instance;
        val activity = host.calculatorActivity;
        // When another activity is current, this returns true without asking it.
        return if (activity == host.currentActivity) activity!!.isForegroundState() else true;
    }
}
