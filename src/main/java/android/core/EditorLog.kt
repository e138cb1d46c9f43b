package android.core

/** The editor's debug log, written through the [Logger]. */
object EditorLog {
    @JvmStatic
    fun write(text: String?) = Logger.debug(text)
}
