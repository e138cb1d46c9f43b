/*
 * Starts one LaunchTask, passing it a decoded string argument.
 */
package android.core

class Bootstrap {

    fun start() {
        LaunchTask().perform(ArgDecoder.decodeString(""))
    }
}
