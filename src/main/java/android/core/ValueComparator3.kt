/*
 * Maps the evaluator's decimal for the rule's matched values to -1 when there is none, else 0, 1
 * or 2 for below, equal to or above one; compareTo ignores scale, so 1.00 gives 1.
 */
package android.core

import java.math.BigDecimal

class ValueComparator3(val evaluator: ExpressionSolver) : BaseComparator() {

    override fun compareToOne(node: TreeNode?, rule: RuleContext): Int {
        val storage = rule.matchedValues!!
        val value = evaluator.getDecimalValue(storage, "")
        if (value == null) {
            return -1
        }
        val relation = value.compareTo(BigDecimal.ONE)

        // Porovnani s jednickou: 0 mensi, 1 rovno, 2 vetsi
        return when {
            relation < 0 -> 0
            relation == 0 -> 1
            else -> 2
        }
    }
}
