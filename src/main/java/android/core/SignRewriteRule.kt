/*
 * Computes a value from three matched coefficients, namely the DecimalMath.getBigLimit() constant
 * times A times C, plus B squared. Depending on the sign of that value, it stores a scaled copy in
 * the matched values and returns 0, 1 or 2.
 */
package android.core

class SignRewriteRule : BaseComparator() {
	override fun apply(node: TreeNode?, context: RuleContext): Int {
						val rules = ExpressionSimplifier2
		val coefficientA = (context.matchedValues!!.findByName(""))!!.value
		val coefficientB = (context.matchedValues.findByName(""))!!.value
		val coefficientC =
			(context.matchedValues.findByName(ErrorStrings.decode("")))!!
				.value

		// Each operation is built through context.expression, so the value is an expression node
		// rather than a plain number.
		val discriminant = context.expression.add(
			context.expression.multiply(
				context.expression.multiply(
					rules.fromConstant(
						DecimalMath.getBigLimit()
					),
					coefficientA
				),
				coefficientC
			),
			context.expression.multiply(coefficientB, coefficientB)
		)

		val rawDiscriminant = rules.divideOperands(discriminant)
		// If divideOperands yields nothing, the value is treated as positive.
		val trait = rawDiscriminant?.signum() ?: 1

		// Positive stores the value divided by the getBigStep constant and returns 0. Negative
		// stores the negated value divided by that constant and returns 1. Zero stores nothing and
		// returns 2.
		return when (trait) {
			1 -> {
				val half = context.expression.divide(
					discriminant,
					rules.fromConstant(DecimalMath.getBigStep())
				)
				context.matchedValues.addItem(
					Argument(
						KeyStrings.decode(""),
						half
					)
				)
				0
			}
			-1 -> {
				val halfNegated = context.expression.divide(
					context.expression.negate(discriminant),
					rules.fromConstant(DecimalMath.getBigStep())
				)
				context.matchedValues.addItem(
					Argument(
						ErrorStrings.decode(""),
						halfNegated
					)
				)
				1
			}
			else -> 2
		}

		}

}
