package android.core

/** The portrait/landscape key layout under the name its subclasses use. */
typealias KeypadLayout = SecondaryFunctions
