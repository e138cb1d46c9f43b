/*
 * Comparator rule that returns 0 when ValueHelper2.hasCategory reports Category.C for the named
 * matched value, and -1 otherwise.
 */
package android.core

class NoCardOrderRule : BaseComparator() {

    override fun compare(
        node: TreeNode?,
        context: MatchFunctionContext
    ): Int {
        val params = context.matchedValues!!
        val targetPlaceholder = params.findByName("")!!
        val targetNode = targetPlaceholder.value

        if (ValueHelper2.hasCategory(Category.C, targetNode)) {
            return 0
        }
        return -1
    }
}
