package android.core

/** Another name of [AngleMode], the keypad layout kind kept in the settings. */
typealias BaseMode = AngleMode
