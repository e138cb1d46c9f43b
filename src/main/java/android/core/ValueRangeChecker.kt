/*
 * Maps a context's matched values to a result code: -1 when the solver's range check fails or no
 * decimal value is found, otherwise 0, 1 or 2.
 */
package android.core

import java.math.BigDecimal

internal class ValueRangeChecker(@JvmField val rules: ExpressionSolver) : BaseComparator() {

    override fun evaluate(node: Node?, context: MatchFunctionContext): Int {
        if (!ExpressionSolver.isInRange(
                rules,
                context.matchedValues!!,
                BigDecimal.ZERO,
                HighPrecisionMath.helper.rangeEnd()
            )
        ) {
            return -1
        }
        val value = ExpressionSolver.getDecimalValue(rules, context.matchedValues, "")
            ?: return -1
        val comparison = value.compareTo(BigDecimal.ONE)
        // BigDecimal.compareTo ignores scale, so 1.00 gives 1 while 0.5 gives 0 and 3 gives 2.
        return if (comparison < 0) 0 else if (comparison == 0) 1 else 2
    }
}
