/*
 * Classifies three matched values a, b and c by the sign of a and the sign of subtract(4·a·c,
 * b·b), as given by divideOperands. It returns 0 when a is positive and that value is zero, 1 when
 * both are negative, and 2 for every other pair, such as positive a with a negative value. A null
 * from divideOperands counts as sign 1.
 */
package android.core

class DiscriminantCheck(): BaseComparator() {

    override fun check(root: TreeNode?, mfc: MatchFunctionContext): Int {
        val a = mfc.getMatchedValues()!!.findByName("")!!.getValue()
        val cmp1 = ExpressionSimplifier2.CellRules.divideOperands(a)?.signum() ?: 1
        val b = mfc.getMatchedValues().findByName("")!!.getValue()
        val c = mfc.getMatchedValues().findByName(MatchKeyDecoder.decodeString(""))!!.getValue()
        val evaluator = mfc.getExpression()
        val discriminant = evaluator.subtract(evaluator.multiply(evaluator.multiply(ExpressionSimplifier2.CellRules.makeConstant(HighPrecisionMath.four()), a), c), evaluator.multiply(b, b))
        val cmp2 = ExpressionSimplifier2.CellRules.divideOperands(discriminant)?.signum() ?: 1

        if ((cmp1 == 1) && (cmp2 == 0)) {
            return 0
        }

        if ((cmp1 == -1) && (cmp2 == -1)) {
            return 1
        }

        return 2
    }

}
