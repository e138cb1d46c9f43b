/*
 * Compares a decimal from the matched values with one minus an offset decimal, returning -1 if
 * either is missing, otherwise 0, 1 or 2 for below, equal and above.
 */
package android.core

import java.math.BigDecimal

class RangeCondition(val evaluator: Evaluator) : ConditionCheck() {

    override fun matchCondition(node: Node?, context: RuleContext): Int {
        val rule = context.matchedValues!!
        val rangeValue = this.evaluator.getDecimalValue(rule, "") ?: return -1
        val offset = this.evaluator.getDecimalValue(context.matchedValues, "") ?: return -1
        val delta = rangeValue.compareTo(this.evaluator.context.decimalMath.subtract2(BigDecimal.ONE, offset))
        return if (delta < 0) 0 else if (delta == 0) 1 else 2
    }
}
