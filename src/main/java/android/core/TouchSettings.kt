package android.core

/** Touch behaviour of the editor, read from the settings model. */
object TouchSettings {
    /** Whether a tap on the editor also refreshes its items. */
    @JvmStatic
    fun isRefreshOnTap(): Boolean = AppSettings.instance.isRefreshOnTap()
}
