package android.core

/** Another name of [AppHost], the holder of the current Activities and UI helpers. */
typealias ActivityHost = AppHost
