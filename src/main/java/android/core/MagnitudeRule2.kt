package android.core

import java.math.BigDecimal

/**
 * Magnitude Rule 2
 *
 * @param converter solver reading the matched values
 */
internal class MagnitudeRule2(val converter: ExpressionSolver) : BaseComparator() {
    /**
     * Returns -1 when a value is missing or the first one is not greater than 1 in magnitude,
     * otherwise 0, 1 or 2 as the second value is below, equal to or above 1.
     */
    override fun compare(node: Node?, context: RuleContext): Int {
        val solver = converter
        val matched = context.getMatchedValues()!!
        val value = solver.decimalOf(matched, StringDecryptor.decryptString(""))
        if (value == null) {
            return -1
        } else {
            val absValue = value.abs()
            val one = BigDecimal.ONE
            if (absValue.compareTo(one) <= 0) {
                return -1
            }
            val second = converter.exactDecimalOf(context.getMatchedValues(), "")
            if (second == null) {
                return -1
            }
            var compareTo = second.compareTo(one)
            if (compareTo < 0) {
                return 0
            }
            if (compareTo == 0) {
                return 1
            }
            return 2
        }
    }
}
