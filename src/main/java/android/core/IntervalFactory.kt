/*
 * Turns an expression root into an InequalitySides value. A one number maps to
 * RuleEvaluator.defaultRange and a zero number to fallbackRange. Anything else is split into its
 * leading part, first operator and trailing part, and that operator must not be null.
 */
package android.core

internal class IntervalFactory {
    private fun unboundedInterval(): InequalitySides {
        return RuleEvaluator.fallbackRange
    }

    private fun zeroInterval(): InequalitySides {
        return RuleEvaluator.defaultRange
    }

    fun intervalOf(root: TreeNode): InequalitySides {
        val simplifier = ExpressionSimplifier2
        return if (simplifier.isOneNumber(root)) {
            zeroInterval()
        } else if (simplifier.isZeroNumber(root)) {
            unboundedInterval()
        } else {
            InequalitySides(simplifier.removeLeadingOperator(root), simplifier.firstOperator(root)!!, simplifier.stripTrailingOperator(root))
        }
    }
}
