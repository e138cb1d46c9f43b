package android.core

class Launcher {
    fun launch() {
        val argument = Point2.decodeString("");
        PrimaryPanelFragment().show(argument);
    }

    /** Shows the panel for [argument]. */
    fun start(argument: String) {
        PrimaryPanelFragment().show(argument)
    }
}
