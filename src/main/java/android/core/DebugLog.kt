package android.core

/** Debug messages, and reports of unexpected states that the caller then handles itself. */
object DebugLog {
    @JvmField
    val instance: DebugLog = this

    @JvmStatic
    fun debug(text: String?) = Logger.debug(text)

    /** Logs an unexpected state as an error; it does not throw. */
    @JvmStatic
    fun fail(text: String?) = Logger.error(text)
}
