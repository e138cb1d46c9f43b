package android.core

import java.math.BigDecimal

/**
 * Compares a numeric value to zero.
 * Matches values < 0, == 0, > 0 → returns 0, 1, 2 respectively.
 * Returns -1 if no value can be read.
 */
class SignCheckRule(
    val evaluator: Evaluator,
) : ConditionCheck() {

    override fun check(expr: Node?, context: RuleContext): Int {
        val captures = context.getCaptures()!!
        val value =
            evaluator.getDecimalValue(captures, "") ?: return -1

        // Compare value with zero
        when (value.compareTo(BigDecimal.ZERO)) {
            -1 -> return 0          // less than zero
            0 -> return 1           // equals zero
            else -> return 2        // greater than zero
        }
    }
}
