package android.core

/**
 * Matches when the matched value passes the evaluator's range check.
 */
class ValueCheck : BaseComparator() {
    override fun compare(other: TreeNode?, context: MatchFunctionContext): Int {
        val tree =
            context.matchedValues!!.findByName(
                ""
            )!!
        val treeValue =
            tree.value
        return if (ValueHelper2.checkInRange(
                Category.instance,
                treeValue
            )
        ) 0 else -1
    }
}
