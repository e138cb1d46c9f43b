/*
 * Decides whether the matched value can be split into two parts and, if so, writes both parts back
 * into the context's matched values. It returns 1 after writing, or 0 when the value is left
 * alone.
 */
package android.core

class AssignValueOperator : BaseComparator() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        val entry = values.findByName("")!!
        val value = entry.value
        val rules = Calculator.CellRules
        // A number is split through the expression's math into `base` and `step`. An odd integer
        // is rejected first and yields 0 with nothing written.
        if (rules.isNumber(value)) {
            val decimal = rules.getBigDecimal(value)
            if (DecimalMath.helper.isOddInteger(decimal)) return 0
            val parts = context.expression.math.split(decimal, false)
            context.matchedValues!!.putValue("", rules.createNumber(parts.base))
            context.matchedValues!!.putValue("", rules.createNumber(parts.step))
            return 1
        }
        // A pair operation is taken apart into its two operands, first then second.
        if (rules.isPairOperation(value)) {
            context.matchedValues!!.putValue("", rules.getFirstOperand(value))
            context.matchedValues!!.putValue("", rules.getSecondOperand(value))
            return 1
        }
        return 0
    }
}
