/*
 * Buckets a decimal read from the context's matched values against one: 0 below, 1 equal, 2 above,
 * and -1 when Evaluator finds no value.
 */
package android.core

import java.math.BigDecimal

class ValueComparator4(private val evaluator: Evaluator) : ConditionCheck() {

    override fun compare(node: Node?, context: RuleContext): Int {
        val chosen = context.getMatchedValues()!!
        val iScoreStr =
            Evaluator.getDecimalValue(evaluator, chosen, "")
        // значения нет - результат не определён
        if (iScoreStr == null) {
            return -1
        }
        // compareTo ignores scale, so 1.00 lands in bucket 1.
        val cmp = iScoreStr.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0 ->
                0

            cmp == 0 ->
                1

            else ->
                2
        }
    }
}
