package android.core

/** A list node (node type "Group"): the [CompositeNode] of the first commit. */
typealias Group = CompositeNode

/** Item [i] of the list (see [CompositeNode.getChildAt]). */
fun CompositeNode.elementAt(i: Int): Node = getChildAt(i)

/** Removes item [i] of the list (see [CompositeNode.removeChildAt]). */
fun CompositeNode.removeChild(i: Int) = removeChildAt(i)
