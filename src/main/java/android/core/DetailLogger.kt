/*
 * Provides a singleton whose logging, preference, event and activity hooks accept their arguments
 * and return at once.
 */
package android.core

import android.content.Context
import app.syredex.CalculatorActivity

// Logging hooks without any effect in this build
object DetailLogger {
    /**
     * Both instance and getInstance yield the object itself, for Java-style callers.
     */
    @JvmField
    val instance: DetailLogger = this

    fun getInstance(): DetailLogger = this

    fun logMessage(s: String) {
    }

    fun logMessageFlag(s: String, important: Boolean) {
    }

    fun logInfo(s: String) {
    }

    fun logInfoFlag(s: String?, important: Boolean) {
    }

    fun logError(panel: ResultPanel) {
    }

    fun setVerbose(verbose: Boolean) {
    }

    /**
     * Always returns null, whatever context is passed.
     */
    fun loadPreferences(context: Context?): Any? {
        return null
    }

    fun clearLog() {
    }

    fun recordEvent(
        inputMode: InputMode?, angleMode: AngleMode?, label: String?,
        id: Int, value: Int, concat: Int, zero: Int, e1: Int, zero1: Int
    ) {
    }

    fun attachActivity(activity: CalculatorActivity?, host: ActivityHost?) {
    }

    fun logMode(type: ActionType2) {
    }
}
