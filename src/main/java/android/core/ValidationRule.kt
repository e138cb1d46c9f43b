/*
 * Accepts a match only when the matched numerator is a variable operator or a fraction group. A
 * strict equation solver must also solve the matched node for the substitution variable and find
 * at least one root. It then returns 0; every other case returns -1.
 */
package android.core

class ValidationRule(@JvmField val owner: ArithmeticSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, context: RuleContext): Int {
        val numerator = context.matchedValues!!.findByName("") ?: return -1
        if (!Calculator.CellRules.isVariableOperator(numerator.value)
            && !Calculator.CellRules.isFractionGroup(numerator.value)
        ) {
            return -1
        }
        val call = context.matchedValues.findByName("")!!
        val numeratorNode = call.value
        // A new solver is built for each call from the owner's context, so the strict setting
        // stays local to this check.
        val nonZeroDenominator = EquationSolver(owner.context)
        nonZeroDenominator.setStrict(true)
        val substituteXValue = context.substituteXName!!
        val solveState = nonZeroDenominator.solve(numeratorNode, substituteXValue)
        // Roots are counted only after a successful solve, and a count below one rejects the
        // match.
        if (solveState != SolveStatus.SOLVED) return -1
        val numRoots = nonZeroDenominator.countRoots(numeratorNode, context.substituteXName)
        return if (numRoots < 1) -1 else 0
    }
}
