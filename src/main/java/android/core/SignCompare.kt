package android.core

/**
 * Scores the matched value's sign after divideOperands: 0 for positive and 1 for zero or negative.
 */
class SignCompare : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.getMatchedValues()!!
        val nAnswer: OptionEntry =
            values.findByName("")!!
        val number: TreeNode = nAnswer.getValue()
        val expressionNumber = Calculator.getCellRules().divideOperands(number)
        // A null result defaults to signum 1, so it scores like a positive value.
        val signum = if (expressionNumber != null) expressionNumber.signum() else 1
        if (signum == 1) {
            return 0
        }
        return 1
    }
}
