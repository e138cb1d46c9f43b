package android.core

import java.math.BigDecimal

class DecimalRangeRule(private val evaluator: ExpressionSolver) : BaseComparator() {

    // Values within [-1, 1] give 3; otherwise the sign of the second value gives 0, 1 or 2
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        var value = with(evaluator) { context.matchedValues!!.getNumber(ArgDecoder.decode("")) } ?: return -1
        if (value.abs() <= BigDecimal.ONE) return 3

        value = with(evaluator) { context.matchedValues.decimalValue("") } ?: return -1
        return 1 + value.signum()
    }
}
