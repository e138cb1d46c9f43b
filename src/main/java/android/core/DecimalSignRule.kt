/*
 * Sorts a rule match into a result code from 0 to 6. Two looked-up operands must first parse as
 * strictly positive decimals. Then the first two matched values are tested for being a fraction
 * group or a variable operator, and where one is, the other value's sign picks the code.
 */
package android.core

import java.math.BigDecimal

/**
 * Classifies the signs of the matched operands; returns -1 when the rule does not apply.
 */
class DecimalSignRule : ConditionCheck() {
    override fun evaluate(node: Node?, context: RuleContext): Int {

        val signA = context.matchedValues!!.findByName("")!!.value
        val valA = context.matchedValues!!.findByName("")!!.value
        val sineGroup = context.matchedValues!!.findByName(Page.decryptString(""))!!.value

        // A parse failure, a zero or a negative value ends the check with -1.
        val ambA = Calculator.toBigDecimal(sineGroup) ?: return -1
        if (ambA.compareTo(BigDecimal.ZERO) <= 0)
            return -1

        val ambB = Calculator.toBigDecimal(
            context.matchedValues!!.findByName("")!!.value
        ) ?: return -1

        if (ambB.compareTo(BigDecimal.ZERO) <= 0)
            return -1

        // Passing both tests gives 0, ahead of the branches below. With only the fraction-group
        // test passing, a value of 0 gives 1, -3 gives 2 and 4 gives 3.
        if (Calculator.isFractionGroup(signA) && Calculator.isVariableOperator(valA))
            return 0

        if (Calculator.isFractionGroup(signA)) {
            if  (Calculator.isZero(valA))
                return 1

            val ambJ =  Calculator.toBigDecimal(valA) ?: return -1

            return if (ambJ.compareTo(BigDecimal.ZERO) < 0)
                2
            else
                3
        }

        if (Calculator.isVariableOperator(valA)) {
            if (Calculator.isZero(signA))
                return 4

            val ambC = Calculator.toBigDecimal(signA) ?: return -1
            
            return if (ambC.compareTo(BigDecimal.ZERO) < 0)
                5
            else
                6
        }

        return -1
    }


}
