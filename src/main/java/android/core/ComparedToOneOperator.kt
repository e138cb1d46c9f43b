/*
 * Classifies the matched decimal against one. It returns -1 when no decimal is available, and
 * otherwise 0, 1 or 2 for less, equal or greater.
 */
package android.core

import java.math.BigDecimal

class ComparedToOneOperator(private val evaluator: Evaluator) : BaseComparator() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val value = evaluator.getDecimalValue(context.matchedValues!!, "") ?: return -1
        // `BigDecimal.compareTo` ignores scale, so 1.00 counts as equal and gives 1, while 0.5
        // gives 0.
        val comparison = value.compareTo(BigDecimal.ONE)
        if (comparison < 0) return 0
        if (comparison == 0) return 1
        return 2
    }
}
