/*
 * Applies the same three-way result as FractionRule without its range check: -1 when helper yields
 * no decimal, otherwise 0, 1 or 2. The comparison ignores scale, so 1.0 returns 1.
 */
package android.core

import java.math.BigDecimal

// Classifies the matched value as below, equal to or above 1.
class ValueCompareRule(helper: ExpressionSolver) : BaseComparator() {

    val helper = helper

    override fun evaluate(tree: TreeNode?, context: MatchFunctionContext): Int {
        val items = context.getMatchedValues()!!
        val fraction = helper.getDecimalValue(items, "")
        if (fraction == null) {
            return -1
        }
        val compare = fraction.compareTo(BigDecimal.ONE)
        if (compare < 0) {
            return 0
        }
        if (compare == 0) {
            return 1
        }
        return 2
    }
}
