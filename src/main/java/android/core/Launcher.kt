package android.core

class Launcher() {
    /** The launcher of a panel that [owner] asks for. */
    constructor(owner: Any?) : this()

    fun launch() {
        val argument = Point2.decodeString("");
        PrimaryPanelFragment().show(argument);
    }

    /** Shows the panel for [argument]. */
    fun start(argument: String) {
        PrimaryPanelFragment().show(argument)
    }
}
