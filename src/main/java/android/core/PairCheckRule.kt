/*
 * A rule check that returns 0 when the matched argument passes the left test or, failing that, the
 * right test, and -1 when neither passes or the argument is absent.
 */
package android.core

class PairCheckRule : BaseComparator() {

    override fun evaluate(node: TreeNode?, ruleContext: MatchFunctionContext): Int {
        val rule = ruleContext.matchedValues!!
        val argument = rule.findByName("") ?: return -1
        if (ExpressionSimplifier2.CellRules.matchesLeft(argument.value))
            return 0
        val argument1 = ruleContext.matchedValues.findByName("") ?: return -1
        if (ExpressionSimplifier2.CellRules.matchesRight(argument1.value))
            return 0
        return -1
    }

}
