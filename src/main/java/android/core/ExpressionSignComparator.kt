/*
 * Classifies the sign of the decimal value the solver computes from the match's values. It returns
 * 0 for negative, 1 for zero, 2 for positive, and -1 when no value is produced.
 */
package android.core

import java.math.BigDecimal

class ExpressionSignComparator(val expressionSolver: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.getMatchedValues()!!
        val result: BigDecimal? =
            ExpressionSolver.getDecimalValue(expressionSolver, values, "")
        if (result == null) return -1

        // compareTo ignores scale, so 0.00 counts as zero here, which equals would not.
        return if ((result.compareTo(BigDecimal.ZERO) < 0)) {
            0
        } else if (result.compareTo(BigDecimal.ZERO) == 0) {
            1
        } else {
            2
        }
    }
}
