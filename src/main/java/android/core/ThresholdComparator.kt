/*
 * Compares the decimal value of the context's matched values with bigStep and ignores node. It
 * returns -1 when there is no value, 0 when the value is below, 1 when equal and 2 when above.
 */
package android.core

class ThresholdComparator(private val converter: ExpressionSolver) : BaseComparator() {
    override fun compareToThreshold(node: TreeNode?, context: MatchFunctionContext): Int {
        val list1 = context.getMatchedValues()!!
        val decimal1 = converter.getDecimalValue(list1, "") ?: return -1
        val compareValue = decimal1.compareTo(HighPrecisionMath.helper.bigStep())
        if (compareValue < 0) {
            return 0
        }
        return if (compareValue == 0) {
            1
        } else 2
    }
}
