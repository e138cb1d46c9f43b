package android.core

/** Holder of the one settings model; callers reach it as `AppSettings`, `AppSettings.instance`, `.settings`, `.prefs` ... */
class AppSettings {

    /** The settings model of the running app, saved in the state file with the session. */
    companion object : AbstractPreferenceScreen() {
        @JvmStatic
        @get:JvmName("instanceValue")
        val instance: AppSettings.Companion
            get() = this

        @JvmStatic
        val current: AppSettings.Companion
            get() = this

        @JvmField
        val CURRENT: AppSettings.Companion = this

        @JvmStatic
        val settings: AppSettings.Companion
            get() = this

        @JvmStatic
        val prefs: AppSettings.Companion
            get() = this

        @JvmStatic
        val calcSettings: AppSettings.Companion
            get() = this

        @JvmStatic
        val calcModePrefs: AppSettings.Companion
            get() = this

        @JvmStatic
        val modePrefs: AppSettings.Companion
            get() = this

        @JvmStatic
        val companion: AppSettings.Companion
            get() = this

        @JvmStatic
        fun getInstance(): AppSettings.Companion = this

        @JvmStatic
        @JvmName("currentSettings")
        fun current(): AppSettings.Companion = this
    }
}
