/*
 * Rule comparator that returns 0 for matched values the solver treats as an ordered pair, and -1
 * when either named value is missing.
 */
package android.core

class BoundsComparator(
    private val ruleSet: ExpressionSolver,
) : BaseComparator() {

    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        if (ruleSet.isOrderedPair(values, false)) {
            return 0
        }

        val start = context.matchedValues.findByName("") ?: return -1
        val end = context.matchedValues.findByName("") ?: return -1

        // Otherwise 1 needs only one test to hold: the start is a fraction group or the end is a
        // variable operator.
        return if (
            Calculator.isFractionGroup(start.value) ||
            Calculator.isVariableOperator(end.value)
        ) {
            1
        } else {
            -1
        }
    }
}
