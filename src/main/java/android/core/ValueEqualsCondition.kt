/*
 * Returns 0 when the matched parameter's value passes the TARGET range check and -1 otherwise; a
 * missing parameter throws.
 */
package android.core

class ValueEqualsCondition : ConditionCheck() {
    override fun matchCondition(node: Node?, context: RuleContext): Int {
        val rule = context.matchedValues!!
        val param = rule.findByName("")!!
        val value = param.value
        if (ValueHelper2.checkInRange(Category.TARGET, value)) {
            return 0
        }
        return -1
    }
}
