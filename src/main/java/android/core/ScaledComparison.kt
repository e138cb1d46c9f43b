/*
 * Reads two decimals from the match and rejects the first unless it is an odd integer. It then
 * derives total = base + (factor - 1) / bigStep and writes total and a delta back into the matched
 * values. Finally it returns 0, 1 or 2 as total is below, equal to or above zero.
 */
package android.core

import java.math.BigDecimal

class ScaledComparison(val source: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, match: MatchFunctionContext): Int {
        val math = source.context.decimalMath
        var factor = source.getDecimalValue(match.matchedValues!!, "") ?: return -1
        val base = source.getDecimalValue(match.matchedValues!!, "") ?: return -1
        // A non-odd factor returns -1 before any value is written back.
        if (!math.isOddInteger(factor)) {
            return -1
        }
        factor = math.subtract2(factor, BigDecimal.ONE)
        factor = math.divide2(factor, HighPrecisionMath.helper.bigStep)
        val total = math.add2(base, factor)
        match.matchedValues!!.putValue(
            "",
            Calculator.CellRules.createNumber(total)
        )
        // delta is bigThreshold when the derived factor is itself an odd integer, and one
        // otherwise.
        val delta = if (math.isOddInteger(factor)) {
            HighPrecisionMath.helper.bigThreshold
        } else {
            BigDecimal.ONE
        }
        match.matchedValues!!.putValue(
            ExprPair.decodeXor(""),
            Calculator.CellRules.createNumber(delta)
        )
        val cmp = total.compareTo(BigDecimal.ZERO)
        if (cmp < 0) {
            return 0
        }
        if (cmp == 0) {
            return 1
        }
        return 2
    }
}
