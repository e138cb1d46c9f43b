package android.core

/**
 * Returns 0 when the expression's angle unit is [AngleUnit.DEGREE], otherwise -1.
 */
class DegreeOrdering : ConditionCheck() {
    override fun compare(node: Node?, context: RuleContext): Int =
        if (context.getExpression().angleUnit == AngleUnit.DEGREE) 0 else -1
}
