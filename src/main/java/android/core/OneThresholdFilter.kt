package android.core

import java.math.BigDecimal

/**
 * Comparator that checks if a numeric value is less than, equal to, or greater
 * than one. Returns 0 for values less than 1, 1 for 1, 2 for greater than 1,
 * and -1 for non-numeric.
 */
internal class OneThresholdFilter(
    private val calculator: Evaluator
) : BaseComparator() {
    /**
     * Tests whether the numeric parameter equals, is less than, or is greater
     * than the value 1 (one). Returns -1 if the expression is not numeric.
     *
     * @param node the root expression node (unused)
     * @param context the match context holding the arguments
     * @return 0 if less than 1, 1 if equal to 1, 2 if greater than 1,
     *               -1 if non-numeric
     */
    override fun evaluate(
        node: TreeNode?,
        context: MatchFunctionContext
    ): Int {
        val arguments = context.matchedValues!!
        val value = Evaluator.getDecimalValue(calculator, arguments, "") ?: return -1

        val result = value.compareTo(BigDecimal.ONE)
        if (result < 0) return 0 else if (result == 0) return 1 else return 2
    }
}
