package android.core

import java.math.BigDecimal

/**
 * Classifies the matched value: below one (0), below the threshold (1),
 * equal to the threshold (2), above it (3), or -1 when it has no value.
 */
class RangeComparator(val evaluator: ExpressionSolver) : BaseComparator() {

    override fun compare(node: TreeNode?, ctx: MatchFunctionContext): Int {
        val values = ctx.getMatchedValues()!!
        val value = evaluator.getDecimalValue(values, "")
        if (value == null) return -1
        if (value < BigDecimal.ONE) return 0
        val cmp = value.compareTo(DecimalMath.helper.threshold)
        if (cmp < 0) return 1
        if (cmp == 0) return 2
        return 3
    }
}
