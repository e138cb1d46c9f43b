/*
 * Ranks a matched expression by the signs of three matched values, returning -1 when the pattern
 * does not apply. value1 must be a number or a pair operation. Whether value2 is a fraction group
 * and whether value3 is a variable operator then pick the branch. The signs of the divideOperands
 * results pick a code from 0 to 5, and any null result gives -1.
 */
package android.core

import java.math.BigDecimal

class SignRankComparator : BaseComparator() {

    override fun compareSign(node: Node?,
                             context: MatchFunctionContext): Int {

        val matchedValues = context.getMatchedValues()!!
        val value1 = matchedValues.findByName(ak.HiPER(""))!!.value
        if (!CellRules.isNumber(value1) &&
            !CellRules.isPairOperation(value1))
            return -1

        val value2 = context.getMatchedValues().findByName("")!!.value
        val value3 = context.getMatchedValues().findByName("")!!.value

        // When both hold, only value1's sign matters: negative gives 0, while zero or positive
        // gives -1.
        if (CellRules.isFractionGroup(value2) &&
            CellRules.isVariableOperator(value3)) {

            val a = CellRules.divideOperands(value1)
                ?: return -1
            if (a < BigDecimal.ZERO)
                return 0

            return -1
        }

        // For example, value1 dividing to 2 gives 5. value1 at -1 with value3 at -3 gives 1, and
        // value1 at -1 with value3 at 0 gives 2.
        if (CellRules.isFractionGroup(value2)) {

            var a = CellRules.divideOperands(value1)
                ?: return -1
            if (a > BigDecimal.ZERO)
                return 5

            a = CellRules.divideOperands(value3)
                ?: return -1
            if (a < BigDecimal.ZERO)
                return 1

            return 2
        }

        // Mirrors the branch above with value2 in place of value3: positive value1 gives 5,
        // negative value2 gives 3, and anything else gives 4.
        if (CellRules.isVariableOperator(value3)) {

            var a = CellRules.divideOperands(value1)
                ?: return -1
            if (a > BigDecimal.ZERO)
                return 5

            a = CellRules.divideOperands(value2)
                ?: return -1
            if (a < BigDecimal.ZERO)
                return 3

            return 4
        }

        return -1
    }
}
