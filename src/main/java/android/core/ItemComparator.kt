/*
 * Orders a match by its matched values. It returns 0 when Evaluator.containsMatch finds them in
 * knownSet, and 1 when the looked-up values are a fraction group or a variable operator. Otherwise
 * it returns -1, including when a lookup finds nothing.
 */
package android.core

class ItemComparator(val knownSet: Evaluator) : BaseComparator() {

    override fun compare(match: TreeNode?, rule: MatchFunctionContext): Int {
        val cache = this.knownSet
        val ctx2 = rule.matchedValues!!

        if (Evaluator.containsMatch(cache, ctx2, false)) {
            return 0
        }
        val lhs = ctx2.findByName("")
            ?: return -1
        val matchedKnown = ctx2.findByName("")
            ?: return -1
        if (Calculator.CellRules.isFractionGroup(lhs.value) || Calculator.CellRules.isVariableOperator(matchedKnown.value)) {
            return 1
        }
        return -1
    }
}
