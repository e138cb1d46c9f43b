package android.core

/**
 * Klasa pre porovnanie kategorie
 */
class CategoryMatcher : BaseComparator() {
    /**
     * @param treeNode     Node for comparision
     * @param replacement    Pattern params
     * @return 0 = match
     * -1 = not match
     */
    override fun compare(
        treeNode: TreeNode?,
        replacement: MatchFunctionContext
    ): Int {
        val value = replacement.getMatchedValues()!!.findByName("")!!.getValue()
        return if (ValueHelper2.isInCategory(Category.DEFAULT, value)) {
            0
        } else -1
    }
}
