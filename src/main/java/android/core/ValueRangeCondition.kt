/*
 * Returns 0, 1 or 2 as the matched decimal is below, equal to or above one, compared by
 * BigDecimal.compareTo so scale is ignored, and returns -1 when the value is missing.
 */
package android.core

import java.math.BigDecimal

class ValueRangeCondition(val source: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, match: MatchFunctionContext): Int {
        val value = source.getDecimalValue(match.matchedValues!!, "") ?: return -1
        val cmp = value.compareTo(BigDecimal.ONE)
        if (cmp < 0) {
            return 0
        }
        if (cmp == 0) {
            return 1
        }
        return 2
    }
}
