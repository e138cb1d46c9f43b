/*
 * Maps the decimal that the solver computes from the context's matched values onto one of four
 * codes, measured against one.
 */
package android.core

import java.math.BigDecimal

class DecimalComparator(private val evaluator: ExpressionSolver) : BaseComparator()
{
    /**
     * Returns -1 when no decimal is produced, 0 below one, 1 at exactly one (compareTo ignores
     * scale, so 1.00 counts) and 2 above; e.g. 0.5 gives 0.
     */
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int
    {
        val engine = evaluator
        val actualVals = context.getMatchedValues()
        val decimalResult = engine.getDecimalValue(actualVals!!, "")

        if (decimalResult == null)
            return -1

        val result = decimalResult!!.compareTo(BigDecimal.ONE)

        if (result < 0)
            return 0

        return if (result == 0)
            1
        else
            2
    }
}
