/*
 * Scores a match as -1 when the matched value has no decimal form or its absolute value is below
 * 1, and as 0 otherwise.
 */
package android.core

import java.math.BigDecimal

class ThresholdCheck(private val resolver: Evaluator) : BaseComparator() {
    override fun score(node: TreeNode?, scope: MatchFunctionContext): Int {
        val context = resolver
        val firstValue = scope.getMatchedValues()!!
        val asValue = context.getDecimalValue(firstValue, MatchFunctionContext.decryptString(""))
        if (asValue == null) return -1
        return if (asValue.abs()
                .compareTo(BigDecimal.ONE) < 0
        ) -1 else 0
    }
}
