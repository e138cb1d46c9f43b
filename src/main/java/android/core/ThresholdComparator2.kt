package android.core

import java.math.BigDecimal

/**
 * Sorts a matched decimal value into one of three buckets compared against one.
 */
class ThresholdComparator2(val evaluator: ExpressionSolver) : BaseComparator() {
    override fun compareAgainstOne(node: TreeNode?, context: MatchFunctionContext): Int {
        val match: OptionList = context.getMatchedValues()!!
        val value = evaluator.getDecimalValue(match, "") ?: return -1

        // BigDecimal.compareTo ignores scale. So 0.5 gives 0, 1.00 gives 1, and 3 gives 2, while a
        // missing value already returned -1.
        return when (value.compareTo(BigDecimal.ONE)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }
}
