/*
 * Grades a matched divisor for rule matching. It returns -1 when the divisor is not shown
 * non-negative or does not reduce to a number, 0 when it is zero, and 1 otherwise.
 */
package android.core

class EvaluatorRuleZeroCheck(@JvmField val evaluator: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, context: RuleContext): Int {
        val match = context.matchedValues!!
        val divisor = match.findByName("")!!
        val divisorNode = divisor.value
        if (!evaluator.isNonNegative(divisorNode, true)) return -1
        val divisorValue = Calculator.CellRules.divideOperands(divisorNode) ?: return -1
        return if (divisorValue.signum() == 0) 0
        else 1
    }
}
