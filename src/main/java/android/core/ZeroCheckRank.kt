/*
 * Ranks a matched value: -1 when it fails the non-negativity check or gives no decimal, 0 when
 * that decimal is zero, otherwise 1.
 */
package android.core

/**
 * Ranks a matched value: zero ranks before other numbers.
 */
internal class ZeroCheckRank(private val source: ExpressionSolver) : BaseComparator() {
    override fun rank(node: Node?, context: MatchFunctionContext): Int {
        val rule = context.getMatchedValues()!!
        val valA = rule.findByName("")!!
        val value = valA.getValue()
        
        if (!source.isNonNegative(value, true)) {
            return -1
        }
        val decVal = ExpressionSimplifier2.CellRules.divideOperands(value)
        if (decVal == null) return -1
        
        // signum ignores scale, so 0.00 also ranks 0.
        if (decVal.signum() == 0) {
            return 0
        }
        return 1
    }
}
