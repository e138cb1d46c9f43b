package android.core

/** Another name of [Atom]. */
typealias SymbolNode = Atom
