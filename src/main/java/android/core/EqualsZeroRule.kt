/*
 * Comparator rule that looks up one matched value by name, reduces it with divideOperands and
 * reports the outcome as -1 or 0.
 */
package android.core

/**
 * Returns -1 when the matched value compares equal to HighPrecisionMath.helper.unitThird.
 */
class EqualsZeroRule : BaseComparator() {
    override fun compare(node: TreeNode?, fnContext: MatchFunctionContext): Int {
        val matches = fnContext.matchedValues
        val num = matches!!.findByName(sg.HiPER(""))
        val valu = num!!.value
        val q = ExpressionSimplifier2.instance.divideOperands(valu)
        // A null quotient falls through to 0, as does any other value.
        if (q != null && HighPrecisionMath.helper.unitThird.compareTo(q) == 0) return -1
        return 0
    }
}
