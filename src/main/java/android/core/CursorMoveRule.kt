/*
 * Scores 0 when the current expression's angle unit is DEG, and -1 otherwise, including when no
 * unit is set.
 */
package android.core

class CursorMoveRule : BaseComparator() {
    override fun compare(node: Node?, ctx: RuleContext): Int {
        val mode: AngleUnit? = ctx.getExpression().angleUnit
        return if (mode != null) {
            if (mode === AngleUnit.DEG) 0 else -1
        } else -1
    }
}
