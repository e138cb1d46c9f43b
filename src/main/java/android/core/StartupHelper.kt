package android.core

class StartupHelper {
    /**
     * Shows the start-up dialog.
     */
    fun showStartup() {
        val frag = ConfirmDialogFragment()
        frag.show(decodeWord(""))
    }
}
