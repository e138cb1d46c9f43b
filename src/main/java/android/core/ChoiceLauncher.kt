/*
 * Creates a new ChoiceDialogFragment and shows it with the fixed argument "99".
 */
package android.core

class ChoiceLauncher {
    fun launch() {
        val dialog = ChoiceDialogFragment()
        dialog.show("99")
    }
}
