package android.core

/** Another name of [ChainedNode]. */
typealias UnaryNode = ChainedNode
