/*
 * Returns 0 when divideOperands of the matched expression has sign 1 or is null, and -1 otherwise.
 */
package android.core

class PositiveCheck(): BaseComparator() {

    override fun check(root: TreeNode?, mfc: MatchFunctionContext): Int {
        val expr = mfc.getMatchedValues()!!.findByName("")!!.getValue()
        val divected = ExpressionSimplifier2.CellRules.divideOperands(expr)
        val cmp = if (divected == null) 1 else divected.signum()
        return if (cmp == 1) 0 else -1
    }

}
