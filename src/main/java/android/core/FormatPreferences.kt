package android.core

/** Orientation whose number settings the screen uses now: true in landscape. */
object FormatPreferences {
    @JvmStatic
    fun getCurrent(): Boolean = !AppHost.isPortrait()
}
