/*
 * Runs one ActionTask, passing it a decoded string argument.
 */
package android.core

class ActionRunner {

    fun execute() {
        ActionTask().perform(ErrorStrings.decodeString(""))
    }
}
