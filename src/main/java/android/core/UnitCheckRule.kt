/*
 * Returns 0 when the context expression's angle unit is AngleUnit.M, and -1 for any other unit,
 * including null.
 */
package android.core

class UnitCheckRule : ConditionCheck() {
    @Override
    override fun check(node: Node?, context: RuleContext): Int {
        val unit: AngleUnit? = context.getExpression().angleUnit
        return when (unit) {
            AngleUnit.M -> 0
            else -> -1
        }
    }
}
