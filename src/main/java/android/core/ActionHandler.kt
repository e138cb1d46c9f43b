package android.core

/** The key-slot enum under the name the settings screens use. */
typealias ActionHandler = PrefKey
