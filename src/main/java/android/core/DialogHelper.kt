/*
 * Creates a RadioChoiceFragment and shows it, passing a string decoded through ResultPair2.
 */
package android.core

class DialogHelper() {
    fun showMessage() {
        val fragment: RadioChoiceFragment = RadioChoiceFragment()
        fragment.show(ResultPair2.decodeString(""))
    }
}
