package android.core

/** The list layout (primary and secondary rows) under the name the default configuration uses. */
typealias KeypadLayout2 = PrimaryFunctions
