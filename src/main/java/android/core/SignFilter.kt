package android.core

import java.math.BigDecimal

/**
 * Comparator that evaluates a function argument to a number and reports its
 * sign: 0 for negative, 1 for zero and 2 for positive. Returns -1 when the
 * parameter contains the substituted variable or is not numeric.
 */
internal class SignFilter(private val calculator: Evaluator) : BaseComparator() {
    override fun evaluate(
        node: TreeNode?,
        context: MatchFunctionContext
    ): Int {
        val arguments = context.matchedValues!!
        if (ExpressionSimplifier2.CellRules.containsSymbol(arguments.findByName("param")!!.value, context.substituteXName)) {
            return -1
        }
        val value = Evaluator.getDecimalValue(calculator, context.matchedValues, "")
            ?: return -1
        val result = value.compareTo(BigDecimal.ZERO)
        return when {
            result < 0 -> 0
            result == 0 -> 1
            else -> 2
        }
    }
}
