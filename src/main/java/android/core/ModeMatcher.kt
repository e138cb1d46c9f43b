/*
 * Matches with 0 only when the expression's angle unit is ACTIVE, otherwise −1.
 */
package android.core

internal class ModeMatcher : BaseComparator() {
    @Override
    override fun check(node: TreeNode?, fctx: MatchFunctionContext): Int {
        val options: Options? = fctx.getExpression().angleUnit
        return when (options) {
            Options.ACTIVE -> 0
            else -> -1
        }
    }
}
