/*
 * Comparator that evaluates every node to zero.
 */
package android.core

class ZeroResultEvaluator : BaseComparator() {
    override fun evaluate(node: TreeNode?, ctx: MatchFunctionContext): Int {
        return 0
    }
}
