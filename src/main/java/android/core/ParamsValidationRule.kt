package android.core

/**
 * Checks every argument of the captured "param" expression against [Flag.MB];
 * if all pass, stores the converted expression in the captures.
 */
class ParamsValidationRule : ConditionCheck() {

    override fun check(expr: Node?, context: RuleContext): Int {
        val captures = context.getCaptures()!!
        val arg = captures.findByName("param")!!
        val outer = arg.getValue()

        // Check each argument of the expression
        for (i in 0 until context.getExpression().getArgCount(outer)) {
            val inner = ArgumentRef(outer, i)

            // Reject if any argument fails the check
            if (context.getExpression()
                    .checkArg(inner, Flag.MB) == -1
            ) {
                return -1
            }
        }

        // Store the converted expression
        val u1 = Flag.MB
        val arg0 = context.getExpression().convert(
            outer,
            Calculator.CellRules.forFlag(u1)
        )
        context.getCaptures().putValue(
            MessageKeys.decode(""),
            arg0
        )
        return 0
    }
}
