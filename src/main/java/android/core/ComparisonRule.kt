/*
 * Maps the context's matched values to a three-way code against one, after checking them against
 * the range from zero to DecimalMath.getThree(); -1 means the values are out of range or yield no
 * decimal.
 */
package android.core

import java.math.BigDecimal

class ComparisonRule : ConditionCheck {
    val calculator: ExpressionSolver

    constructor(calculator: ExpressionSolver) {
        this.calculator = calculator
    }

    public override fun evaluate(node: Node?, context: EvaluationContext): Int {
        val numbers = context.getMatchedValues()!!
        if (!calculator.isInRange(
                numbers,
                BigDecimal.ZERO, DecimalMath.getThree()
            )
        ) {
            // None/incalculable
            return -1
        }
        val o: BigDecimal? = calculator.getDecimalValue(context.getMatchedValues(), "")
        if (o == null) {
            return -1
        }
        // compareTo ignores scale, so 1.00 counts as equal to one and gives 1, while 0.5 gives 0
        // and 2.5 gives 2.
        val test: Int = o.compareTo(BigDecimal.ONE)
        if (test < 0) {
            return 0
        }
        if (test == 0) {
            return 1
        }
        return 2
    }
}
