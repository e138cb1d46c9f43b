package android.core

/**
 * Returns 0 when the matched value falls into the constant category, otherwise -1.
 */
internal class ZeroMatchRuleAlt : BaseComparator() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val matched = context.getMatchedValues()!!
        val entry = matched.findByName("")!!
        val value = entry.getValue()
        return if (ValueHelper2.matches(Category.CONSTANT, value)) 0 else -1
    }
}
