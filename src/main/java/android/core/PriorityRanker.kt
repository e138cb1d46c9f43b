/*
 * Ranks a node by its rule context's angle unit: Degree 0, Radian 1, Gradian 2, and -1 for null or
 * any other unit; the node itself is never read.
 */
package android.core

class PriorityRanker : BaseComparator() {
    override fun rank(node: TreeNode?, ruleContext: RuleContext): Int {
        val angleUnit = ruleContext.getExpression().angleUnit
        when (angleUnit) {
            Options.Degree -> return 0
            Options.Radian -> return 1
            Options.Gradian -> return 2
            null -> return -1
            else -> {
                return -1
            }
        }
    }
}
