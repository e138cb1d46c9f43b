/*
 * Combines three matched values as bigLimit()·coeff·const − second·second, stores that result
 * raised to bigStep() as a new labeled value, and returns -1 only when the divided result is
 * non-positive.
 */
package android.core

class ResidualComparator : BaseComparator() {

    override fun compare(node: Node?, context: RuleContext): Int {
        val values = context.matchedValues!!
        val coeff = values.findByName("")!!.value
        val second = context.matchedValues.findByName("")!!.value
        val const = context.matchedValues.findByName(NamedItems.decodeString(""))!!.value

        val expr = context.expression
        val combined = expr.subtract(
            expr.multiply(expr.multiply(Calculator.toNode(HighPrecisionMath.helper.bigLimit()), coeff), const),
            context.expression.multiply(second, second)
        )

        val ratio = Calculator.divideOperands(combined)
        val rhs = context.expression.power(combined, Calculator.toNode(HighPrecisionMath.helper.bigStep()))
        // The new value is added even when the method then returns -1.
        context.matchedValues.addItem(LabeledValue(KeyLookup.decodeString(""), rhs))

        // A null ratio also yields 0.
        return if (ratio != null && ratio.signum() != 1) -1 else 0
    }
}
