package android.core

/** Starts the quick tour over the calculator's keys (main menu "runner"). */
class RunnerDialog {
    fun show() {
        FlowController().start()
    }
}
