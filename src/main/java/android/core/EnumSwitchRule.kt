/*
 * Returns 0 when the context's expression uses degrees as its angle unit and -1 otherwise.
 */
package android.core

class EnumSwitchRule : ConditionCheck() {
    override fun applyRule(
        node: Node?,
        ctx: RuleContext,
    ): Int {
        if (ctx.getExpression().getAngleUnit() == AngleUnit.DEGREES) {
            return 0
        }

        return -1
    }
}
