package android.core

/**
 * ExpressionComparator for checking for negative numbers.
 */
class NegativeCheckComparator : BaseComparator() {

    /**
     * Combines the matched values, stores a derived value and reports whether the combination is negative.
     */
    public override fun compare(conditionNode: TreeNode?, context: RuleContext): Int {
        // grab values from the match group
        val value1 = context.matchedValues!!.findByName("")!!.value
        val value3 = context.matchedValues!!.findByName("")!!.value
        val value4 = context.matchedValues!!.findByName(
            MatchStrings.decode(""))!!.value

        val helper = NodeHelper.instance
        val constants = HighPrecisionMath.helper
        val underRoot = context.expression.subtract(
            context.expression.multiply(
                context.expression.multiply(helper.toNode(constants.bigLimit), value1),
                value4
            ),
            context.expression.multiply(value3, value3)
        )
        val sign = helper.divideOperands(underRoot)
        val operator = context.expression.divide(
            context.expression.negate(underRoot), helper.toNode(constants.bigStep))
        context.matchedValues!!.addItem(LabeledValue(
            SolverStrings.decode(""), operator))
        return if (sign != null && sign.signum()
                    == -1
        ) 0 else -1
    }

}
