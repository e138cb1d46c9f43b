/*
 * Implements a BaseComparator check. It reads two named values from the match context, evaluates
 * each against the context expression through Category.instance, and returns 0 for a match or -1
 * otherwise.
 */
package android.core

/**
 * Matches when the second matched value equals x^(1 + x), x being the first matched value.
 */
class ExponentCheck : BaseComparator() {
    override fun compare(other: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.matchedValues!!
        var varName =
            ""
        var exps =
            values.findByName(varName)!!.value
        var expressionValue = exps

        var exp2Name = ArgStrings.decode("")
        var exp2Prime =
            context.matchedValues.findByName(
                exp2Name
            )!!.value
        val evaluator = Category.instance
        val numExpressionValue =
            evaluator.compare(
                context.expression, expressionValue
            )
        // If either value does not evaluate to a number, the check falls through to -1.
        if (numExpressionValue != null) {
            val numExpressionExp2Actual =
                evaluator.compare(
                    context.expression, exp2Prime
                )
            if (numExpressionExp2Actual != null) {
                // With a first value of 2 this gives 2^(1+2) = 8.0, and the result is compared to
                // the second value by exact double equality.
                var resultA =
                    Math.pow(
                        numExpressionValue,
                        1 + numExpressionValue
                    )
                if (resultA == numExpressionExp2Actual) {
                    return 0
                }
            }
        }
        return -1
    }
}
