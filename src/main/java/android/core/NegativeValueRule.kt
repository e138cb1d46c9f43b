/*
 * A condition check that gives 0 when the matched argument's numeric value is below zero, and -1
 * for zero or positive values.
 */
package android.core

class NegativeValueRule : ConditionCheck() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val rule = context.getMatchedValues()!!
        val argument = rule.findByName("")!!
        val value = argument.getValue()
        // Throws when the value has no numeric form, because the assertion rejects null.
        val decimalValue = Calculator.getNumericValue(value)!!
        return if (decimalValue.signum() == -1) {
            0
        } else {
            -1
        }
    }
}
