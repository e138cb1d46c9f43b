/*
 * Yields 0 if the named matched value from the context falls in the CONSTANT range, else -1;
 * missing values throw via `!!`.
 */
package android.core

class ValueTypeComparator : ConditionCheck() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.getMatchedValues()!!
        val entry = values.findByName("")!!
        val value = entry.getValue()
        if (ValueHelper2.checkInRange(Category.CONSTANT, value)) {
            return 0
        }
        return -1
    }
}
