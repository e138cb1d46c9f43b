package android.core

import java.math.BigDecimal

/**
 * Compares the matched exponent value with one:
 * -1 if there is no value, 0 if below one, 1 if equal to one, 2 if above one.
 */
class ExponentComparison(val evaluator: ExpressionSolver)
    : BaseComparator()
{
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int
    {
        val comparedNode: OptionList = context.getMatchedValues()!!
        val exponentValue: BigDecimal = ExpressionSolver.getDecimalValue(evaluator, comparedNode, "") ?: return -1
        val expCompare: Int = exponentValue.compareTo(BigDecimal.ONE)
            if (expCompare < 0)
                return 0

            if (expCompare == 0)
                return 1

            return 2
    }
}
