/*
 * Reads the app format and Mode2 entries, then shows an ExitDialogFragment.
 */
package android.core

class AppInitializer {
    fun initialize() {
        AppState.getFormat()
        val modes = Mode2.entries
        ExitDialogFragment().show(ActionKeys.decryptString(""))
    }
}
