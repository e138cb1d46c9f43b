package android.core

/** Another name of [Mode2], the edition named by the app descriptor. */
typealias ScreenMode = Mode2
