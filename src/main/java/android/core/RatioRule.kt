/*
 * Grades a matched value against one. It returns -1 when no number is found, its magnitude exceeds
 * one, or no decimal value exists; otherwise it returns 0, 1 or 2 for below, equal to or above
 * one.
 */
package android.core

import app.syredex.utils.decodeText
import java.math.BigDecimal

class RatioRule(@JvmField val evaluator: ExpressionSolver) : BaseComparator() {
    override fun compare(node: TreeNode?, context: RuleContext): Int {
        val value = evaluator.getNumber(context.matchedValues!!, decodeText(""))
        // compareTo gives -1, 0 or 1, so >= 1 rejects only magnitudes above one; -0.5 and 1 both
        // pass.
        if (value == null || value.abs().compareTo(BigDecimal.ONE) >= 1) return -1

        val decimalValue = evaluator.getDecimalValue(context.matchedValues, "") ?: return -1

        val cmp = decimalValue.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
