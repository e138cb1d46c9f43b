package android.core

import java.math.BigDecimal

/**
 * Applies when the first captured value normalizes to one:
 * stores a derived value and a factor in the captures.
 * Returns 0, 1 or 2 when the derived value is below, equal to or above zero,
 * and -1 when the rule does not apply.
 */
class UnitSquareRule(
    val evaluator: Evaluator,
) : ConditionCheck() {

    override fun check(expr: Node?, context: RuleContext): Int {
        val captures = context.getCaptures()!!
        val value =
            evaluator.getDecimalValue(captures, "") ?: return -1

        val ops = evaluator.context.getDecimalMath()
        val defaults = DecimalOps.defaults
        val normalized = ops.normalize(value, defaults.precision())
        val one = BigDecimal.ONE
        if (normalized.compareTo(one) != 0) return -1

        val other =
            evaluator.getDecimalValue(context.getCaptures(), "") ?: return -1

        val denominator = ops.round(ops.subtract(value, one), defaults.precision())
        if (denominator.signum() == 0) return -1
        val result = ops.divide(other, denominator)
        context.getCaptures().putValue("", Calculator.CellRules.fromDecimal(result))
        val factor = if (ops.isNegative(denominator)) defaults.factor() else one
        context.getCaptures().putValue(
            RuleStrings.decode(""),
            Calculator.CellRules.fromDecimal(factor)
        )

        // Compare result with zero
        when (result.compareTo(BigDecimal.ZERO)) {
            -1 -> return 0          // less than zero
            0 -> return 1           // equals zero
            else -> return 2        // greater than zero
        }
    }
}
