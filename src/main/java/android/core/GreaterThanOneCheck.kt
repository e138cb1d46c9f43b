/*
 * Compares the matched decimal value with one. It returns 0 below one, 1 at one, 2 above one, and
 * -1 when no decimal value is found. At one or above, it also stores a constant from
 * HighPrecisionMath.getLock() in the matched values.
 */
package android.core

import java.math.BigDecimal

class GreaterThanOneCheck(val solver: ExpressionSolver): BaseComparator() {
    override fun check(root: TreeNode?, mfc: MatchFunctionContext): Int {
        val n = solver.getDecimalValue(mfc.getMatchedValues()!!, "")

        n?.let { number ->
            val cmp = number.compareTo(BigDecimal.ONE)

            if (cmp < 0) return 0

            val HALF = ExpressionSimplifier2.CellRules.makeConstant(HighPrecisionMath.getLock())
            mfc.getMatchedValues().putValue(TextMetrics.decodeString(""), HALF)

            return if (cmp == 0) 1 else 2
        }

        return -1
    }
}
