/*
 * Returns a code from 0 to 3 based on signs of matched values: 0 when divideOperands of the third
 * value is positive or null, and 1 when it is zero. Otherwise it returns 2 if factor·p·d − q·q is
 * also negative, else 3.
 */
package android.core

class RootCountRule : ConditionCheck() {

    override fun evaluate(node: Node?, context: RuleContext): Int {

        val pValue = context.matchedValues!!.findByName("")!!.calculation
        val qValue = context.matchedValues.findByName("")!!.calculation
        val discriminant = context.matchedValues.findByName(KeyDecoder.decode(""))!!.calculation

        // A null result from divideOperands counts as positive and so gives 0.
        val signum = Calculator.divideOperands(discriminant)?.signum() ?: 1

        if (signum == 1) {
            return 0
        }

        if (signum == 0) {
            return 1
        }

        // Reached only when signum is neither 1 nor 0.
        val expression = context.expression
        val x = Calculator.divideOperands(expression.subtract(
            expression.multiply(expression.multiply(Calculator.parse(Numbers.factor.value()), pValue), discriminant),
            expression.multiply(qValue, qValue)
        ))

        val xSign = x?.signum() ?: 1

        if (signum == -1 && xSign == -1) {
            return 2
        }

        // Covers a negative signum with a zero, positive or null x, and any signum other than -1,
        // 0 or 1.
        return 3
    }

}
