/*
 * Returns 0 when the matched expression is a variable operator, otherwise 1 for a fraction group,
 * otherwise -1; the first test that matches wins.
 */
package android.core

class SignCheck(): BaseComparator() {

    override fun check(root: TreeNode?, mfc: MatchFunctionContext): Int {
        val expr = mfc.getMatchedValues()!!.findByName("")!!.getValue()

        return if (ExpressionSimplifier2.CellRules.isVariableOperator(expr)) {
            0
        } else {
            if (ExpressionSimplifier2.CellRules.isFractionGroup(expr)) 1 else -1
        }
    }

}
