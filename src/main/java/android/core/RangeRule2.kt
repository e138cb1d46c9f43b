/*
 * A rule check that returns 0 only when the matched argument is real and its decimal value lies in
 * the expression's domain, and -1 otherwise.
 */
package android.core

import java.math.BigDecimal

class RangeRule2 : BaseComparator() {

    override fun evaluate(node: TreeNode?, ruleContext: MatchFunctionContext): Int {
        val rule = ruleContext.matchedValues!!
        // A missing argument throws here instead of yielding -1.
        val argument = rule.findByName("")!!
        val value = argument.value
        if (!ValueHelper2.belongsTo(Category.REAL, value))
            return -1
        val b: BigDecimal =
            ExpressionSimplifier2.CellRules.getBigDecimal(value)
        if (ruleContext.expression.getDomain().contains(b))
            return 0
        else
            return -1
    }

}
