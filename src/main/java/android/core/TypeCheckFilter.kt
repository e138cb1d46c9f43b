package android.core

/**
 * Comparator that checks whether the matched argument belongs to the
 * [Category.VALUE] category.
 * Returns 0 if it does, -1 otherwise.
 */
internal class TypeCheckFilter : BaseComparator() {
    override fun evaluate(
        node: TreeNode?,
        context: MatchFunctionContext
    ): Int {
        val arguments = context.matchedValues!!
        val argumentValue = arguments.findByName("")!!.value
        return if (ValueHelper2.matchesCategory(Category.VALUE, argumentValue)) 0 else -1
    }
}
