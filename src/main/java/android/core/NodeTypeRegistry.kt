/*
 * Maps type name strings to fresh node instances and decides when a node must be enclosed in a
 * flagged, enabled Placeholder. createNode returns null for any unknown name, and the getters
 * expose the same constants. wrapIfNeeded returns most concrete node kinds as they are and wraps
 * other nodes only when the parent context calls for it.
 */
package android.core

object NodeTypeRegistry {

    const val GROUP_TYPE        = "Group"
    const val BINARY_SEQUENCE_TYPE = "BinarySequence"
    const val BRACES_TYPE       = "Braces"
    const val EMPTY_TYPE        = "Empty"
    const val FUNCTION_TYPE     = "Function"
    const val VARIABLE_TYPE     = "Variable"
    const val NUMBER_TYPE       = "Number"
    const val MATRIX_TYPE       = "Matrix"
    const val INTERVAL_TYPE     = "Interval"
    const val PLACEHOLDER_TYPE  = "Placeholder"

    /**
     * Creates a new [Node] instance based on the given [type] string.
     * Returns null if the type is unrecognised.
     */
    fun createNode(type: String): Node? = when (type) {
        GROUP_TYPE          -> Group()
        BINARY_SEQUENCE_TYPE -> Sequence()
        // The braces name yields a Placeholder, the same class wrapIfNeeded uses as its wrapper.
        BRACES_TYPE         -> Placeholder()
        EMPTY_TYPE          -> Empty()
        FUNCTION_TYPE       -> ContainerNode()
        // Variables share the function node class and differ only by the VARIABLE flag set here.
        VARIABLE_TYPE       -> ContainerNode().also { it.setType(Flag.VARIABLE) }
        NUMBER_TYPE         -> Atom()
        MATRIX_TYPE         -> Grid()
        INTERVAL_TYPE       -> IntervalExpression()
        PLACEHOLDER_TYPE    -> NamedOperand()
        else                -> null
    }

    /**
     * Wraps [node] in a [Placeholder] if required by context rules.
     * Returns [node] unchanged if no wrapping is needed.
     */
    fun wrapIfNeeded(
        node: Node,
        parent: Node?,
        suppressWrap: Boolean,
        forceWrap: Boolean
    ): Node {
        if (node is Group) return node
        // Inside a placeholder that has no parent of its own, the node is returned unwrapped
        // unless forceWrap is set; groups are already returned above regardless.
        if (!forceWrap && CellRules.isPlaceholder(parent) && parent!!.getParent() == null) return node
        if (node is Atom) return node
        if (node is Grid) return node
        if (node is ContainerNode) return node
        // An existing Placeholder is never wrapped again; it is only marked flagged and enabled in
        // place.
        if (node is Placeholder) {
            node.setFlagged(true)
            node.setEnabled(true)
            return node
        }
        if (node is IntervalExpression) return node

        // Wrapping is needed unless suppressed or unless the parent is a placeholder whose own
        // parent is a function, compound or operator list; parent must be non-null on this path.
        val needsWrap = !suppressWrap && run {
            val grandParent = parent!!.getParent()
            !CellRules.isPlaceholder(parent)
                    || !(CellRules.isFunction(grandParent)
                    || CellRules.isCompound(grandParent)
                    || CellRules.isOperatorList(grandParent))
        }

        if (!needsWrap) return node

        val wrapper = Placeholder()
        wrapper.setFlagged(true)
        wrapper.setEnabled(true)
        wrapper.setChild(node)
        return wrapper
    }

    fun getFunctionType()       = FUNCTION_TYPE
    fun getBracesType()         = BRACES_TYPE
    fun getVariableType()       = VARIABLE_TYPE
    fun getNumberType()         = NUMBER_TYPE
    fun getIntervalType()       = INTERVAL_TYPE
    fun getPlaceholderType()    = PLACEHOLDER_TYPE
    fun getMatrixType()         = MATRIX_TYPE
    fun getBinarySequenceType() = BINARY_SEQUENCE_TYPE
    fun getEmptyType()          = EMPTY_TYPE
    fun getGroupType()          = GROUP_TYPE
}
