/*
 * Clears cached fonts and formulas, then reloads and saves the running session.
 */
package android.core

class SettingsInitializer {
    fun applyDefaults() {
        TextLayoutRenderer.utils.init()
        val parser = SessionController.getInstance()!!
        parser.reload(true, false, false, false)
        parser.saveState(true)
    }
}
