/*
 * Counts a parent node's children and fetches one child by index, optionally stripping its
 * trailing operator and then evaluating it through the given session.
 */
package android.core

class NodeResolver {
    /**
     * Throws NullPointerException on a null parent, whereas resolveNode returns null.
     */
    fun countOf(parent: TreeNode?): Int = parent!!.getChildListSize()

    fun resolveNode(
        session: Evaluator2,
        parent: TreeNode?,
        index: Int,
        strip: Boolean,
        includePlaceholder: Boolean
    ): TreeNode? {
        val parent = parent ?: return null
        var child = parent.getChild(index) ?: return null
        if (strip) {
            val rules = ExpressionSimplifier2.CellRules
            if (rules.isNumber(child)) {
                child = rules.stripTrailingOperator(child)
            }
        }
        // Evaluation that returns null or throws CalcException both yield null instead of
        // propagating.
        if (!includePlaceholder) {
            child = try {
                session.evaluate(child, false) ?: return null
            } catch (e: CalcException) {
                return null
            }
        }
        return child
    }
}
