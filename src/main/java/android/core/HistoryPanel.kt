package android.core

/** Opens the clipboard/history dialog of a screen's main menu. */
object HistoryPanel {
    @JvmField
    val controller = Controller()

    class Controller {
        fun open(host: MenuHost) {
            HistoryDialogFragment().show("clipboardDialog")
        }
    }
}
