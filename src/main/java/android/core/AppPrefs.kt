package android.core

/** Another name of [AppSettings], the holder of the settings model. */
typealias AppPrefs = AppSettings
