/*
 * Ranks a matched value against minus two. It returns -1 when no decimal can be read, and 0, 1 or
 * 2 when the value is below, equal to or above it; for example, -3 gives 0.
 */
package android.core

class LimitComparator(val source: ExpressionSolver) : BaseComparator() {
    override fun compareValue(node: Node?, context: MatchFunctionContext): Int {
        val solver = source
        val matched = context.getMatchedValues()!!
        var decimal = solver.getDecimalValue(matched, "")
        if (decimal == null) {
            return -1
        }
        val decimalMinusTwo = DecimalMath.helper.getMinusTwo()
        val i = decimal.compareTo(decimalMinusTwo)
        if (i < 0) {
            return 0
        } else if (i == 0) {
            return 1
        }
        return 2
    }
}
