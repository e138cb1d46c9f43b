/*
 * Compares the evaluated decimal with one: below gives 0, equal gives 1, above gives 2, and a
 * missing value gives -1.
 */
package android.core

import java.math.BigDecimal

class RangeCheckRule(private val source: Evaluator) : ConditionCheck() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val match = context.getMatchedValues()!!
        val value = source.getDecimalValue(match, "")
        if (value == null) {
            return -1
        }
        // compareTo ignores scale, so 1.00 counts as equal and gives 1, while 0.5 gives 0.
        return when (value.compareTo(BigDecimal.ONE)) {
            0 -> 1
            in Int.MIN_VALUE..-1 -> 0
            else -> 2
        }
    }
}
