package android.core

class RuleSetComparatorA(@JvmField val ruleSet: ExpressionSolver) : BaseComparator() {

    public override fun compare(conditionNode: TreeNode?, context: RuleContext): Int {
        // Look up the matched value
        val match = context.matchedValues!!.findByName("") ?: return -1
        val decimalValue = match.value
        if (!ruleSet.isNonNegative(decimalValue, true)) {
            return -1
        }

        // Read the value as a decimal
        val decimalResult = NodeHelper.instance.divideOperands(decimalValue)
        if (decimalResult == null) {
            return -1
        }

        // Zero gives 0, any other value 1
        return if (decimalResult.signum() == 0) 0 else 1
    }

}
