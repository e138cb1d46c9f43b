package android.core

/** The pages of the settings screen (see [InputValidator.pageKey]). */
class SettingsPages {
    /** Number of pages: seven on small screens, eight otherwise. */
    fun count(): Int = if (AppState.category == ScreenClass.SMALL) 7 else 8

    companion object {
        @JvmField
        val instance = SettingsPages()
    }
}
