/*
 * Classifies the matched tree's decimal value against one: -1 when it has no decimal value, 0
 * below one, 1 equal, 2 above; for example 0.5 gives 0.
 */
package android.core

import java.math.BigDecimal

class LessThanOneRule(val evaluator: ExpressionSolver) : BaseComparator() {

	override fun evaluateRange(matchedNode: TreeNode?, ctx: MatchFunctionContext): Int {
		val tree = ctx.matchedValues!!
		val sourceValue = evaluator.getDecimalValue(tree, "")
			?: // Not decimal
			return -1
		val onePosition = sourceValue.compareTo(BigDecimal.ONE)
		if (onePosition < 0) {
			return 0
		} else if (onePosition == 0) {
			return 1
		}
		return 2
	}
}
