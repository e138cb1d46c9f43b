/*
 * Decides whether an expression node is acceptable for the current base mode and expression
 * source. It returns false unless the button formula for those settings exists and is visible, the
 * settings are visible, the node resolves, and its exponent exceeds 1. Only then does it inspect
 * the evaluated value.
 */
package android.core

import java.math.BigDecimal

class RangeChecker {
    fun isValidValue(evaluator: Evaluator2, node: TreeNode?): Boolean {
        val settings = AppSettings.settings
        val factory = FormulaBase.buttonFactory
        val productFormula =
            factory.createButton(settings.baseMode, settings.expressionSource, false)
        if (productFormula == null || !productFormula.isVisible()) {
            return false
        }
        if (!settings.isVisible()) {
            return false
        }
        val topNode = DetailBase.resolver.resolveNode(evaluator, node, 0, false, false) ?: return false
        val resolved = evaluator.evaluate(topNode, true)
        val exp = PolynomialRoots.rootInfo.resolveExponent(node!!)
        if (exp <= 1) {
            return false
        }
        val rules = ExpressionSimplifier2.CellRules
        var term = resolved
        // Peels a trailing placeholder operator and then a WRAPPER function, so that the check
        // runs on the innermost last operand.
        if (rules.containsPlaceholder(resolved)) {
            term = rules.stripTrailingOperator(resolved)
        }
        if (rules.isFunction(term) && (term as ContainerNode).type === Flag.WRAPPER) {
            term = rules.getLastOperand(term)
        }
        // Numbers pass only when their absolute value lies within the inclusive range from
        // SmallLimitDecimal to LARGE_LIMIT_DECIMAL; non-numbers pass only when they have a single
        // operand.
        return if (rules.isNumber(term)) {
            val absVal: BigDecimal = rules.getBigDecimal(rules.toNumber(term)).abs()
            val constants = AbstractCalcNode.Companion
            absVal.compareTo(constants.SmallLimitDecimal) >= 0 &&
                    absVal.compareTo(constants.LARGE_LIMIT_DECIMAL) <= 0
        } else {
            rules.isOneOperand(term)
        }
    }
}
