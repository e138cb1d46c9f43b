package android.core

/** The key arrangement of one keyboard screen under the name the button states use. */
typealias KeypadState = KeyFunctionState
