/*
 * Ranks a match by the decimal the solver reads from it: -1 when none is found, 0 below one, 1 at
 * one, 2 above.
 */
package android.core

import java.math.BigDecimal

/**
 * Ranks a matched number by comparing it with one.
 */
internal class ZeroComparisonRank(private val source: ExpressionSolver) : BaseComparator() {
    override fun rank(node: Node?, context: MatchFunctionContext): Int {
        val rule = context.getMatchedValues()!!
        
        val decVal = source.getDecimalValue(rule, "")
        if (decVal == null) return -1
        
        // compareTo ignores scale, so 1.00 ranks 1.
        val cmp = decVal.compareTo(BigDecimal.ONE)
        if (cmp < 0) return 0
        if (cmp == 0) return 1 
        return 2
    }
}
