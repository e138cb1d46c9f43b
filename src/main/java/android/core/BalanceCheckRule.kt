/*
 * Classifies the balance interval of a match. A step of one gives 0, and a step equal to the
 * helper's two-hundred value gives 1. A missing interval, a zero base or any other step gives -1.
 */
package android.core

import java.math.BigDecimal

class BalanceCheckRule : ConditionCheck() {
    override fun check(args: Node?, match: RuleContext): Int {
        val dif = IntervalEvaluator.evaluate(IntervalEvaluator.BALANCE, match, "")
            ?: return -1
        if (dif.base == BigDecimal.ZERO)
            return -1
        if (dif.step == BigDecimal.ONE)
            return 0
        if (dif.step == DecimalMath.helper.twoHundred)
            return 1
        return -1
    }
}
