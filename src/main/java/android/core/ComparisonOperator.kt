/*
 * Orders two matched decimals by the sign of their difference. It returns -1 when either is
 * missing, and otherwise 0, 1 or 2.
 */
package android.core

import java.math.BigDecimal

class ComparisonOperator(private val evaluator: Evaluator) : BaseComparator() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        val first = evaluator.getDecimalValue(values, "") ?: return -1
        val second = evaluator.getDecimalValue(context.matchedValues!!, "") ?: return -1
        // The sign of first minus second decides the result: 3 and 5 give -2, which is below zero,
        // so the result is 0.
        val comparison = context.expression.math.subtract2(first, second).compareTo(BigDecimal.ZERO)
        if (comparison < 0) return 0
        if (comparison == 0) return 1
        return 2
    }
}
