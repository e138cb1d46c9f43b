/*
 * Looks up a matched value by its decoded key, evaluates it in the solver's context, and turns the
 * result into a decimal through Calculator.CellRules.divideOperands.
 */
package android.core

import java.math.BigDecimal

class SourceComparator(@JvmField val source: ArithmeticSolver) : BaseComparator() {
    override fun compare(other: TreeNode?, context: MatchFunctionContext): Int {
        val divisorKey =
            ""
        val values =
            context.matchedValues!!
        val divisor =
            values.findByName(
                KeyLookup.decodeString(
                    divisorKey
                )
            )!!.
                                                                                  value
        val evaluated =
            source.context.evaluate(
                divisor
            )
        val divisorValue =
            Calculator.CellRules.divideOperands(
                Calculator.toNode(evaluated)
            )

        // Returns -1 when no decimal results, 1 when the decimal is zero or negative, and 0 when
        // it is positive. For example, -3 and 0 both give 1, and 2 gives 0.
        return if (divisorValue == null) -1
        else if (divisorValue
                .compareTo(
                    BigDecimal.ZERO
                ) <= 0
        ) 1 else 0
    }
}
