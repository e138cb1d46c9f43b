/*
 * Returns 0 when the matched value falls in Category.ACCEPTED and -1 otherwise, whatever node is
 * passed.
 */
package android.core

class ConditionEqualsCheck : BaseComparator() {

    override fun check(node: TreeNode?, matchContext: MatchFunctionContext): Int {
        val value = matchContext.getMatchedValues()!!.findByName("")!!.getValue()
        return if (ValueHelper2.isCategory(Category.ACCEPTED, value)) 0 else -1
    }
}
