package android.core

/** The standard portrait/landscape key layout. */
typealias StandardLayout = SecondaryFunctions
