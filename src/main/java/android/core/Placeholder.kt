package android.core

/** Braces around one node (node type "Braces"), another name of [ChainedNode]. */
typealias Placeholder = ChainedNode

/** The node inside the braces (see [ChainedNode.getChild]). */
fun ChainedNode.getContent(): Node = getChild()

/** Puts [node] inside the braces (see [ChainedNode.setChild]). */
fun ChainedNode.setContent(node: Node) = setChild(node)
