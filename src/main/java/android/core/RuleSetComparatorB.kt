package android.core

import java.math.BigDecimal

/**
 * Compares a matched value against one.
 */
class RuleSetComparatorB(@JvmField val ruleSet: ExpressionSolver) : BaseComparator() {

    /**
     * Returns -1 without a value, otherwise 0, 1 or 2 for below, equal to or above one.
     */
    public override fun compare(conditionNode: TreeNode?, context: RuleContext): Int {
        // Read the matched value as a decimal
        val decimal = ruleSet.getDecimalValue(context.matchedValues!!,
            "")
        if (decimal == null) {
            return -1
        }

        // Compare against 1
        val result = decimal.compareTo(BigDecimal.ONE)
        return if (result < 0) {
            0  // Less than 1
        } else if (result == 0) {
            1  // Equal to 1
        } else {
            2  // Greater than 1
        }
    }

}
