package android.core

/** Runs a command, given by its name, in the current calculator session. */
class ActionTask {

    fun perform(command: String) {
        SessionController.getInstance()!!.onAction(ActionType2.valueOf(command), null)
    }
}
