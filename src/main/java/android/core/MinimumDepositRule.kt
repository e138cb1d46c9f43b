/*
 * Checks a rule match and yields 0 only when the looked-up value is a variable operator or
 * fraction group, and the strict solver, using the limit's context, solves the matched value for
 * the substitute variable with at least one solution. Every other case yields -1.
 */
package android.core

class MinimumDepositRule(@JvmField val limit: ArithmeticSolver) : ConditionCheck() {
    override fun check(args: Node?, match: RuleContext): Int {
        val left = match.matchedValues!!
        val diff = left.findByName("") ?: return -1
        if (!CellRules.isVariableOperator(diff.value) && !CellRules.isFractionGroup(diff.value))
            return -1
        // Unlike the first lookup, this one throws rather than returning -1 when the name is
        // absent.
        val w = match.matchedValues!!.findByName("")!!
        val wValue = w.value
        val solver = ExpressionSolver(limit.context)
        solver.setStrict(true)
        val xc = match.substituteXName!!
        val res = solver.solveEquation(wValue, xc)
        if (SolveStatus.SOLVED != res)
            return -1
        val nr = solver.countSolutions(wValue, xc)
        if (nr < 1)
            return -1
        return 0
    }
}
