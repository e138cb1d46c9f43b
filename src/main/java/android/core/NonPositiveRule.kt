/*
 * Comparator rule that fetches one matched value, reduces it with divideOperands and tests the
 * quotient's sign.
 */
package android.core

/**
 * Returns -1 when the matched value is not positive.
 */
class NonPositiveRule : BaseComparator() {
    override fun compare(node: TreeNode?, fnContext: MatchFunctionContext): Int {
        val matches = fnContext.matchedValues
        val num = matches!!.findByName("")
        val valu = num!!.value
        val q = ExpressionSimplifier2.instance.divideOperands(valu)
        // signum() != 1 accepts both zero and negatives, while a null quotient returns 0.
        if (q != null && q.signum() != 1) return -1
        return 0
    }
}
