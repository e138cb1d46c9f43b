/*
 * Returns 0 when the matched value is a variable operator or fraction group, or a number whose
 * magnitude reaches the solver's overflow limit, and -1 otherwise.
 */
package android.core

class ZeroThresholdRule : ConditionCheck() {
    override fun check(args: Node?, match: RuleContext): Int {
        val ctx = match.matchedValues!!
        val w = ctx.findByName("")!!
        val wValue = w.value
        if (CellRules.isVariableOperator(wValue) || CellRules.isFractionGroup(wValue))
            return 0
        if (CellRules.isNumber(wValue))
            // The comparison uses the absolute value, so large negative numbers also return 0.
            if (CellRules.getBigDecimal(wValue).abs()
                .compareTo(ArithmeticSolver.overflowLimit) >= 0)
                return 0
        return -1
    }
}
