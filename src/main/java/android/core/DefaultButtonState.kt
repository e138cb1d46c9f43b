package android.core

/** A keyboard definition as the default configuration builds it. */
typealias DefaultButtonState = ButtonState
