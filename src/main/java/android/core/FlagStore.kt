package android.core

/** Another name of [AppSettings], asked for the stored flags. */
typealias FlagStore = AppSettings
