package android.core

class Launcher {
    fun launch() {
        val argument = Point2.decodeString("");
        PrimaryPanelFragment().show(argument);
    }
}
