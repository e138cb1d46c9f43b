/*
 * Ranks the grid -1 when the matched argument contains any operator, otherwise 0.
 */
package android.core

class BaseSorter : ConditionCheck() {

    override fun rank(grid: Node?, ctx: RuleContext): Int {
        val argument = ctx.getMatchedValues()!!.findByName("")!!.value
        return if (Calculator.CellRules.containsAnyOperator(argument, Flag.OPERATOR)) -1 else 0
    }
}
