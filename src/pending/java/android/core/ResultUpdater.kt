package android.core

class ResultUpdater {
    fun stateOf(session: CalculatorSession?): Alignment {
        return if (session!!.getMode() == Alignment.FIXED) Alignment.FIXED else Alignment.DEFAULT
    }

    fun applyResult(session: CalculatorSession?, keypad: BaseKeypadView?, filter: Filter) {
        val mode = stateOf(session);
        session!!.setMode(mode, filter);
        val controller = keypad!!.controller;
        if (controller != null && controller!!.checker != null) {
            val checker = controller!!.checker!!;
            checker.refresh();
        }
    }

    fun isForeground(): Boolean {
        val host = AppHost.instance;
        val activity = host.calculatorActivity;
        return if (activity == host.currentActivity) activity!!.isForegroundState() else true;
    }
}
