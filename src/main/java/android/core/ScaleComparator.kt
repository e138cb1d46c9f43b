/*
 * Ranks a matched decimal against one: 0 below, 1 equal, 2 above, and -1 when none is found. For
 * example, 0.5 gives 0.
 */
package android.core

import java.math.BigDecimal

class ScaleComparator(
    private val ruleSet: ExpressionSolver,
) : BaseComparator() {

    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        val value = ruleSet.getDecimalValue(values, "") ?: return -1
        val comparison = value.compareTo(BigDecimal.ONE)

        return when {
            comparison < 0 -> 0
            comparison == 0 -> 1
            else -> 2
        }
    }
}
