package android.core

/** Another name of [Node], a value held in a pair. */
typealias PairValue = Node
