/*
 * A rule check that returns -1 when the matched argument contains the excluded function and 0
 * otherwise; a missing argument throws.
 */
package android.core

class TypeCheckRule : BaseComparator() {

    override fun evaluate(node: TreeNode?, ruleContext: MatchFunctionContext): Int {
        val rule = ruleContext.matchedValues!!
        val argument = rule.findByName("")!!
        val value = argument.value
        if (ExpressionSimplifier2.CellRules.containsFunction(value, MathFunction.EXCLUDED))
            return -1
        else
            return  0
    }

}
