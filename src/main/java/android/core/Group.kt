package android.core

/** A list node (node type "Group"), another name of [CompositeNode]. */
typealias Group = CompositeNode

/** Item [i] of the list (see [CompositeNode.getChildAt]). */
fun CompositeNode.elementAt(i: Int): Node = getChildAt(i)

/** Removes item [i] of the list (see [CompositeNode.removeChildAt]). */
fun CompositeNode.removeChild(i: Int) = removeChildAt(i)
