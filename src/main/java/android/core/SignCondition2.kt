/*
 * Compares a matched expression's decimal value with zero: returns -1 when there is no value, 0
 * when it is zero or negative, 1 when positive.
 */
package android.core

// Condition on the sign of an expression value against 0
class SignCondition2 (val evaluator: ExpressionSolver) : BaseComparator() {

    public override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val operand = context.getMatchedValue()!!
        val operandValue = evaluator.getDecimalValue(operand, "")
        if (operandValue == null) {
            return -1
        } else if (operandValue.signum() <= 0) {
            return 0
        }
        return 1
    }
}
