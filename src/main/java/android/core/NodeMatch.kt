package android.core

/** Category tests of matched rule values. */
object NodeMatch {
    /** Whether [node] belongs to [category]: [NodeCategory.TYPE] is a function node, [NodeCategory.C] a constant. */
    @JvmStatic
    fun matches(category: NodeCategory, node: Node?): Boolean {
        return when (category) {
            NodeCategory.TYPE -> CellRules.isFunction(node)
            NodeCategory.C -> CellRules.isConstant(node)
        }
    }
}
