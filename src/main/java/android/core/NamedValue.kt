package android.core

/** Another name of [PropertyEntry], a named physical constant with its unit. */
typealias NamedValue = PropertyEntry
