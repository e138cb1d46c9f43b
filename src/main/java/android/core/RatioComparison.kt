package android.core

import java.math.BigDecimal

/**
 * Condition check that compares a decimal value obtained from the owning evaluator with one.
 *
 * Before comparing, a number built from the helper's lock is stored in the match context.
 */
class RatioComparison(
    /**
     * Evaluator that provides the decimal value to compare.
     */
    @JvmField val ratio: Evaluator
) : ConditionCheck() {
    /**
     * Compares the value with one.
     *
     * @param ctx         The current rule context.
     * @return           Result code: -1 = value missing, 0 = value < 1, 1 = value == 1, 2 = value > 1.
     */
    override fun evaluate(node: Node?, ctx: RuleContext): Int {
        val xCtx = ctx.matchedValues!!
        val key = ratio.getDecimalValue(xCtx, "") ?: return -1

        val denominator = CellRules.makeNumber(DecimalMath.helper.lock)

        // Store the number in the context.
        ctx.matchedValues!!.putValue(KeyStrings.decode(""), denominator)

        // Compare the value to one.
        return when (key.compareTo(BigDecimal.ONE)) {
            -1 -> 0   // key < 1
            0 -> 1   // key == 1 (equal)
            else -> 2 // key > 1
        }
    }
}
