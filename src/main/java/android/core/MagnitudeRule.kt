/*
 * Scores a match by one number taken from its matched values: -1 when no number is found or its
 * absolute value is under one, otherwise 0.
 */
package android.core

import java.math.BigDecimal

class MagnitudeRule(private val evaluator: ExpressionSolver) : BaseComparator() {
    override fun check(node: TreeNode?, context: MatchFunctionContext): Int {
        val matched = context.getMatchedValues()!!;
        val key = DecimalRange2.decodeString("");
        val decimal = evaluator.getNumber(matched, key);
        if (decimal == null) {
            return -1;
        }
        val bigDecimal = decimal!!;
        // Example: -0.5 scores -1, while 1 and -3 score 0.
        return if (bigDecimal.abs() < BigDecimal.ONE) -1 else 0;
    }
}
