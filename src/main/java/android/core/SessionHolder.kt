package android.core

/** A screen that holds a calculator session ([AppHost.getSessionFor] looks for it). */
interface SessionHolder {
    val modeSelection: ModeSelection?
}
