/*
 * Comparator check that builds one expression from three matched values and reports 0 for a zero
 * result and -1 for anything else.
 */
package android.core

class ConditionZeroCheck : BaseComparator() {

    // Matches when the combined expression evaluates to exactly zero
    override fun check(node: TreeNode?, matchContext: MatchFunctionContext): Int {
        val firstValue = matchContext.getMatchedValues()!!.findByName("")!!.getValue()
        val secondValue = matchContext.getMatchedValues()!!.findByName("")!!.getValue()
        val thirdValue = matchContext.getMatchedValues()!!.findByName(StringDecoder.decode(""))!!.getValue()
        val evaluator = matchContext.getExpression()
        val innerEvaluator = matchContext.getExpression()
        // Combines the constant four with the first value, then that result with the third, and
        // subtracts the second value combined with itself; each step uses a fresh evaluator from
        // the context.
        val combined = innerEvaluator.combine(ExpressionSimplifier2.wrapNumber(HighPrecisionMath.helper.four()), firstValue)
        val outerEvaluator = matchContext.getExpression()
        val combined2 = outerEvaluator.combine(combined, thirdValue)
        val squareEvaluator = matchContext.getExpression()
        val combined3 = squareEvaluator.combine(secondValue, secondValue)
        val subtracted = evaluator.subtract(combined2, combined3)
        val divided = ExpressionSimplifier2.divideOperands(subtracted)
        // A null quotient from divideOperands counts as no match rather than an error.
        return if (divided != null && divided.signum() == 0) 0 else -1
    }
}
