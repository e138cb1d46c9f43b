package android.core

import java.math.BigDecimal

/**
 * Reads the sign of two matched values.
 * Returns 0 when both are positive, 1 when only the first is, 2 when only the
 * second is, 3 when neither is, -1 on error.
 */
class SignComparator2 : BaseComparator() {

    override fun compare(node: TreeNode?, ctx: MatchFunctionContext): Int {
        val v1 = ctx.getMatchedValues()!!.findByName("")!!.value
        val rules = ExpressionSimplifier2.CellRules
        val div1 = rules.divideOperands(v1)
        if (div1 == null) return -1
        val firstPositive = div1.compareTo(BigDecimal.ZERO) > 0

        val v2 = ctx.getMatchedValues()!!.findByName("")!!.value
        val div2 = rules.divideOperands(v2)
        if (div2 == null) return -1
        val secondPositive = div2.compareTo(BigDecimal.ZERO) > 0

        if (firstPositive && secondPositive) return 0
        if (firstPositive && !secondPositive) return 1
        if (!firstPositive && secondPositive) return 2
        return 3
    }
}
