/*
 * Decides, when loadNode runs, whether a limit-target node yields a pending transformed
 * expression. loadNode returns null on every path. Its effect is stored in transformedNode and
 * wasTransformed, which ensureCached, isTransformed and computeFlag read back.
 */
package android.core

class LimitsNode(node: TreeNode, nBase: NumberBase) : DetailBase(node, nBase) {
    private var wasTransformed = false
    private var transformedNode: ExprState? = null
    private val nodeType: Column = Column.G

    fun isTransformed(): Boolean = wasTransformed

    fun hasMatchingChild(): Boolean {
        if (baseNode.children == null) {
            return false
        }

        for (child in baseNode.children!!) {
            if (CellRules.matches(child)) {
                return true
            }
        }

        return false
    }

    override fun createCachedNode(): TreeNode? = null

    override fun createKind(): Column = nodeType

    fun ensureCached(): ExprState? = transformedNode

    override fun canEvaluate(): Boolean = true

    override fun parseActions(text: String?): Array<ActionSpec> {
        return arrayOf(ActionSpec.LIMIT)
    }

    override fun loadNode(): TreeNode? {
        if (base !== NumberBase.STANDARD) {
            return null
        }

        if (baseNode.kind !== ErrorCode.LIMIT_TARGET || baseNode.firstChild == null) {
            return null
        }

        // The node needs either a simple value or at least one child accepted by CellRules, and
        // after that exactly one cell.
        if (!isSimpleValue && !hasMatchingChild()) {
            return null
        }

        if (CellRules.findCells(baseNode, false).size != 1) {
            return null
        }

        val keyStrings = KeyStrings(currentSession)
        transformedNode = keyStrings.parse(baseNode.children)
        if (transformedNode != null) {
            // Only a parsed result with a left-hand side is transformed. wasTransformed stays true
            // even if that result is discarded below.
            if (transformedNode!!.lhs != null) {
                transformedNode = keyStrings.transform(transformedNode!!, -2, 3)
                wasTransformed = true
            }

            // A result that already reports ready is dropped, so computeFlag is true only for a
            // result that is still pending.
            if (transformedNode!!.isReady()) {
                transformedNode = null
            }
        }

        return null
    }

    override fun computeFlag(): Boolean = transformedNode != null

}
