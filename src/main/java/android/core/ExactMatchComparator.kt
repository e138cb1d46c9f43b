/*
 * Returns 0 when the matched value passes ValueHelper2.checkInRange for Category.instance, and -1
 * otherwise; both lookups assert non-null.
 */
package android.core

class ExactMatchComparator : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val values = context.getMatchedValues()!!
        val match = values.findByName("")!!
        return if (ValueHelper2.checkInRange(Category.instance, match.getValue())) 0 else -1
    }
}
