/*
 * Compares a decimal that the rule computes from the matched values against one. Below, equal and
 * above map to 0, 1 and 2, and -1 means the rule produced no value.
 */
package android.core

import java.math.BigDecimal

class RuleComparator(@JvmField val rule: ExpressionSolver) : BaseComparator() {

    override fun compare(other: TreeNode?, context: MatchFunctionContext): Int {
        var value =
            rule.getDecimalValue(
                context.matchedValues!!,
                ""
            )
                ?: return -1
        // compareTo ignores scale, so 1.00 counts as equal to one: 0.5 gives 0, 1.00 gives 1 and 3
        // gives 2.
        val potential = value.compareTo(BigDecimal.ONE)
        if (potential < 0) return 0
        if (potential == 0) return 1
        return 2
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()
    }
}
