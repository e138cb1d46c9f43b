package android.core

/** Another name of [Comparison]. */
typealias Compare = Comparison
