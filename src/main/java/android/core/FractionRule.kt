/*
 * Classifies a matched decimal against 1: -1 when the matched values fail helper's range check or
 * yield no decimal, otherwise 0 below 1, 1 at exactly 1 and 2 above.
 */
package android.core

import java.math.BigDecimal

class FractionRule(helper: ExpressionSolver) : BaseComparator() {

    val helper = helper

    override fun evaluate(tree: TreeNode?, context: MatchFunctionContext): Int {
        val items = context.getMatchedValues()!!

        if (!helper.isInRange(items, HighPrecisionMath.helper.bigEpsilon(), HighPrecisionMath.helper.e2())) {
            return -1
        }
        val fraction = helper.getDecimalValue(context.getMatchedValues(), "")
        if (fraction == null) {
            return -1
        }
        // BigDecimal.compareTo ignores scale, so 1.00 counts as equal to one and returns 1.
        val compare = fraction.compareTo(BigDecimal.ONE)
        if (compare < 0) {
            return 0
        }
        if (compare == 0) {
            return 1
        }
        return 2
    }
}
