/*
 * A condition check that passes with 0 when the matched argument's value lies in category C, and
 * gives -1 otherwise.
 */
package android.core

class CategoryRule : ConditionCheck() {
    override fun compare(node: Node?, context: RuleContext): Int {
        // Both non-null assertions throw when the context has no match or lacks the argument.
        val rule = context.getMatchedValues()!!
        val argument = rule.findByName("")!!
        val value = argument.getValue()
        return if (ValueHelper2.checkInRange(Category.C, value)) {
            0
        } else {
            -1
        }
    }
}
