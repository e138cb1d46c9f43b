package android.core

import android.os.SystemClock
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/** The app's log: writes messages to the Android log and times the sections between [start] and [finish]. */
object Logger {
    private val TAG = Logger::class.java.simpleName

    @JvmField
    val instance: Logger = this

    @JvmField
    val default: Logger = this

    private var sectionStart = 0L

    @JvmStatic
    fun log(text: String?) {
        Log.i(TAG, text ?: "")
    }

    @JvmStatic
    fun logText(text: String?) = log(text)

    @JvmStatic
    fun logInfo(text: String?) = log(text)

    @JvmStatic
    fun info(text: String?) = log(text)

    @JvmStatic
    fun logEvent(event: Any?) = log(event.toString())

    @JvmStatic
    fun debug(text: String?) {
        Log.d(TAG, text ?: "")
    }

    @JvmStatic
    fun warn(text: String?) {
        Log.w(TAG, text ?: "")
    }

    @JvmStatic
    fun error(text: String?) {
        Log.e(TAG, text ?: "")
    }

    /** Starts a timed section. */
    @JvmStatic
    fun start() {
        sectionStart = SystemClock.uptimeMillis()
    }

    /** Ends the timed section and logs its length. */
    @JvmStatic
    fun finish() {
        debug("" + (SystemClock.uptimeMillis() - sectionStart) + " ms")
    }

    /** Messages are written at once, so there is nothing to flush. */
    @JvmStatic
    fun flush() {
    }

    /** The throwable with its stack trace, as text for a crash report. */
    @JvmStatic
    fun formatThrowable(e: Throwable): String {
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
