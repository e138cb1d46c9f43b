/*
 * Returns -1 when the "param" match contains the substitute variable or cannot be evaluated, and
 * otherwise 0, 1 or 2 for a negative, zero or positive value.
 */
package android.core

import java.math.BigDecimal

class SignCondition(private val evaluator: Evaluator) : ConditionCheck() {
    override fun evaluate(node: Node?, data: RuleContext): Int {
        val param = data.matchedValues!!.findByName("param")!!
        if (CellRules.containsSymbol(param.value, data.substituteXName)) {
            return -1
        }
        val value = evaluator.evaluateDecimal(data.matchedValues, "")
        if (value == null) {
            return -1
        } else if (value < BigDecimal.ZERO) {
            return 0
        } else if (value.compareTo(BigDecimal.ZERO) == 0) {
            return 1
        } else {
            return 2
        }
    }
}
