/*
 * Returns 0 only when three things hold: the matched value is a number or constant, a strict
 * ExpressionSolver built from the engine's context solves the matched argument for the context's
 * substitute variable, and that solver reports a sign of at least 1. Any failed step returns -1.
 */
package android.core

class RangeRule(@JvmField val engine: ArithmeticSolver) : ConditionCheck() {

    override fun evaluate(subject: Node?, context: RuleContext): Int {
        val baseNode = context.matchedValues!![""]
        if (baseNode == null) {
            return -1
        }

        if (!CellRules.isNumber(baseNode.value) && !CellRules.isConstant(baseNode.value)) {
            return -1
        }

        val logArgumentNode = context.matchedValues!![""]!!

        val solver = ExpressionSolver(engine.context)
        solver.setStrict(true)

        val status = solver.solveStatus(logArgumentNode.value, context.substituteXName!!)
        if (status != SolveStatus.SUCCESS) {
            return -1
        }

        val sign = solver.signOf(logArgumentNode.value, context.substituteXName)
        if (sign < 1) {
            return -1
        }

        return 0
    }
}
