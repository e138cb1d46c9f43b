/*
 * Rates the matched value against the context expression as -1, 1 or 0.
 */
package android.core

class ApproxMatchComparator : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.getMatchedValues()!!
        val match = values.findByName("")!!
        val compare = Category.instance.compare(context.getExpression(), match.getValue())
        if (compare == null) {
            return -1
        }
        // Example: a comparison of 0.5 negates to -0.5, which is below the threshold, so the
        // result is 1.
        return if (-compare < -0.36787944117144233) 1 else 0
    }
}
