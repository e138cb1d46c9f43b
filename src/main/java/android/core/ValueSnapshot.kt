package android.core

/** A key cell (main and shifted function) under the name the layout providers use. */
typealias ValueSnapshot = TextLookup
