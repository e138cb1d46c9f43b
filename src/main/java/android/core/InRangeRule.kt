/*
 * Passes the check (0) only when the matched value, read as a BigDecimal, is greater than 1 and at
 * most Limits.maxValue(); otherwise it returns -1.
 */
package android.core

import java.math.BigDecimal

class InRangeRule : ConditionCheck() {
    override fun evaluate(node: Node?, context: RuleContext): Int {
        val value = context.matchedValues!!.findByName("")!!.calculation

        val number = Calculator.getBigDecimal(value)
        // compareTo compares by magnitude and ignores scale, so 1.00 fails just as 1 does.
        return if (number.compareTo(BigDecimal.ONE) > 0 && number.compareTo(Limits.maxValue()) <= 0) 0 else -1
    }
}
