/*
 * Rule comparator that returns -1 unless a matched number has magnitude above one, then ranks a
 * matched decimal against one: 0 below, 1 equal, 2 above.
 */
package android.core

import java.math.BigDecimal

class AbsGreaterThanOneComparator(
    private val ruleSet: ExpressionSolver,
) : BaseComparator() {

    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        val value = ruleSet.getNumber(values, ClipboardStrings.decodeString("")) ?: return -1
        // For example, -0.5 or exactly 1 stops here with -1, while -3 goes on to the decimal
        // check.
        if (value.abs() <= BigDecimal.ONE) {
            return -1
        }

        val exp = ruleSet.getDecimalValue(context.matchedValues, "") ?: return -1
        val comparison = exp.compareTo(BigDecimal.ONE)

        return when {
            comparison < 0 -> 0
            comparison == 0 -> 1
            else -> 2
        }
    }
}
