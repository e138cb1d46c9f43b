package android.core

/** Tests on the node shown in a key's display. */
object NodeRules {
    /** Whether [node] holds a function, whose value depends on the angle unit. */
    @JvmStatic
    fun usesRadians(node: Node?): Boolean {
        return node != null && CellRules.containsOperatorDeep(node, NodeRole.FUNCTION)
    }
}
