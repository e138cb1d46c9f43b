package android.core

class SignComparator4(private val evaluator: Evaluator) : ConditionCheck() {
    /**
     * Returns -1 when the rule has no decimal value, otherwise 0, 1 or 2 when the
     * value is below, equal to or above the reference value.
     */
    override fun compareValue(node: Node?, context: RuleContext): Int {
        val rule = context.rule!!
        val entry = evaluator.getDecimalValue(rule, "") ?: return -1
        val diff = entry.compareTo(DecimalMath.helper.referenceValue())
        return when {
            diff < 0 -> 0
            diff == 0 -> 1
            else -> 2
        }
    }
}
