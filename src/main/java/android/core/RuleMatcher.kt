/*
 * Returns 0 when the first named match is a fraction group, or the second is a variable operator.
 * Missing matches give −1.
 */
package android.core

internal class RuleMatcher : BaseComparator() {
    @Override
    override fun check(node: TreeNode?, fctx: MatchFunctionContext): Int {
        val x: MatchedItem? = fctx.matchedValues!!.findByName("")
        // Without the first match, the operator match is never checked.
        if (x == null) return -1
        if (CellRules.isFractionGroup(x.getValue())) return 0
        val op: MatchedItem? = fctx.matchedValues.findByName("")
        return if (op == null) -1 else if (CellRules.isVariableOperator(op.getValue())) 0 else -1
    }
}
