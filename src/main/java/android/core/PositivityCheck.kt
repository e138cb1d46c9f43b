/*
 * Returns 0 when the matched value is positive or has no numeric value (null), and 1 when it is
 * zero or negative.
 */
package android.core

internal class PositivityCheck : ConditionCheck() {
    override fun check(node: TreeNode?, context: RuleContext): Int {
        val value = context.matchedValues!!.findByName("")!!.value
        val bigDecimal = ExpressionSimplifier2.divideOperands(value)
        return if ((bigDecimal?.signum() ?: 1) == 1) {
            0
        } else {
            1
        }
    }
}
