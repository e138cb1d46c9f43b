/*
 * Returns 0 when the rule context's matched value has the constant category, and -1 otherwise.
 */
package android.core

class ConstantTypeRule : ConditionCheck() {
    override fun evaluate(subject: Node?, context: RuleContext): Int {
        val value = context.matchedValues!![""]!!.value
        return if (ValueHelper2.hasCategory(Category.CONSTANT, value)) {
            0
        } else {
            -1
        }
    }
}
