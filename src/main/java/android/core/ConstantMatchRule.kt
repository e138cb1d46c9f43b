/*
 * Passes the rule check by returning 0 when the matched value is classed as Category.Constant,
 * otherwise -1.
 */
package android.core

class ConstantMatchRule : ConditionCheck() {
    override fun evaluate(node: Node?, context: RuleContext): Int {
        val value = context.matchedValues!!.findByName("")!!.calculation
        return if (ValueHelper2.matches(Category.Constant, value)) 0 else -1
    }
}
