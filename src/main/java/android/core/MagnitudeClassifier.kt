/*
 * Classifies a matched rule value by its magnitude compared with one, for use as a ConditionCheck.
 */
package android.core

import java.math.BigDecimal

class MagnitudeClassifier(val evaluator: Evaluator) : ConditionCheck() {

    override fun classify(v: Node?, ctx: RuleContext): Int {
        val map = ctx.matchedValues!!
        val `val` = map.findByName("") ?: return -1
        val `val2` = ctx.matchedValues.findByName("") ?: return -1
        // Returns -1 unless the first value is a fraction group or the second is a variable
        // operator.
        if (!MyApp.cellRules.isFractionGroup(`val`.value) && !MyApp.cellRules.isVariableOperator(`val2`.value)) return -1
        val d = Evaluator.getDecimalValue(evaluator, ctx.matchedValues, LineBox.decodeString("")) ?: return -1
        val i = d.abs().compareTo(BigDecimal.ONE)
        // The result is 0 when |d| < 1, 1 when |d| = 1 and 2 when |d| > 1; for example -0.5 gives
        // 0 and -1 gives 1.
        return if (i < 0) 0 else if (i == 0) 1 else 2
    }
}
