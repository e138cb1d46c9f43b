package android.core

/** A branch of the expression tree: a [Node]. */
typealias Branch = Node
