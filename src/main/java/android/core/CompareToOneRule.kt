package android.core

import java.math.BigDecimal

/**
 * Compares a numeric value to 1 exactly.
 * Matches values < 1, == 1, > 1 → returns 0, 1, 2 respectively.
 * Returns -1 if no value can be read.
 */
class CompareToOneRule(
    val evaluator: Evaluator,
) : ConditionCheck() {

    override fun check(expr: Node?, context: RuleContext): Int {
        val captures = context.getCaptures()!!
        val value =
            evaluator.getDecimalValue(captures, "") ?: return -1

        // Compare value with 1
        when (value.compareTo(BigDecimal.ONE)) {
            -1 -> return 0          // less than 1
            0 -> return 1          // equals 1
            else -> return 2       // greater than 1
        }
    }
}
