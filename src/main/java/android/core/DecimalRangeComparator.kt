/*
 * Returns -1 when the matched values fail the range test against the epsilon and e2 bounds or
 * yield no decimal. Otherwise it returns 0, 1 or 2 for a value below, equal to or above one.
 */
package android.core

import java.math.BigDecimal

class DecimalRangeComparator(val evaluator: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.matchedValues!!
        val math = DecimalMath.helper
        if (!evaluator.isInRange(values, math.bigEpsilon(), math.e2())) {
            return -1
        }
        val decimal = evaluator.getDecimalValue(context.matchedValues, "") ?: return -1

        return when (decimal.compareTo(BigDecimal.ONE)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }

}
