package android.core

/** Another name of [Atom]. */
typealias NumberNode = Atom
