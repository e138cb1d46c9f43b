/*
 * Returns 0 when the matched value, reduced by divideOperands, is a decimal other than 1, and
 * returns -1 when it equals 1 or cannot be reduced.
 */
package android.core

import java.math.BigDecimal

class NotOneRule : BaseComparator() {

    override fun evaluate(tree: TreeNode?, context: MatchFunctionContext): Int {
        val items = context.getMatchedValues()!!
        // The !! throws if no matched value has that name.
        val o0 = items.findByName("")!!
        val value0 = o0.getValue()
        val f0 = ExpressionSimplifier2.CellRules.divideOperands(value0)
        if (f0 != null && f0.compareTo(BigDecimal.ONE) != 0) {
            return 0
        }
        return -1
    }
}
