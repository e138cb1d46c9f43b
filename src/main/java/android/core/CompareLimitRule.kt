/*
 * Classifies the matched tree's decimal value against DecimalMath.helper.thirtySix: -1 when it has
 * no decimal value, 0 when below, 1 when equal, 2 when above.
 */
package android.core

class CompareLimitRule(val calculator: ExpressionSolver) : BaseComparator() {

	override fun evaluateRange(matchedNode: TreeNode?, ctx: MatchFunctionContext): Int {
		val tree = ctx.matchedValues!!
		val sourceValue = calculator.getDecimalValue(tree, "")
			?: // Not decimal
			return -1
		val matchedValue = sourceValue.compareTo(DecimalMath.helper.thirtySix)
		if (matchedValue < 0) {
			return 0
		} else if (matchedValue == 0) {
			return 1
		}
		return 2
	}
}
