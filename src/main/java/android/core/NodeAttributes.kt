package android.core

/** Reads display attributes stored on a node as position-mark attributes. */
object NodeAttributes {
    /** The attribute as a flag, or null when the node does not carry it. */
    @JvmStatic
    fun getBoolean(node: TreeNode, attribute: NodeAttribute): Boolean? {
        val key = ArgKey.entries.firstOrNull { it.name == attribute.name } ?: return null
        val stored = node.getAttribute(key) ?: return null
        return stored.value != 0
    }
}
