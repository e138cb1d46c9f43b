/*
 * Classifies both nodes through ExpressionSimplifier2.CellRules and returns the result of the
 * first case that matches, so the order of the checks decides mixed pairs.
 */
package android.core

class CardOrderComparator {
    // Variables sort last and fraction groups first; two numbers compare by value,
    // anything else has no order (null).
    fun compareOrder(
        left: TreeNode,
        right: TreeNode
    ): Int? {
        val rules = ExpressionSimplifier2.CellRules

        val leftIsVariable = rules.isVariableOperator(left)
        val leftIsFraction = rules.isFractionGroup(left)
        val rightIsVariable = rules.isVariableOperator(right)
        val rightIsFraction = rules.isFractionGroup(right)

        if (leftIsVariable) {
            return if (rightIsVariable) {
                0
            } else {
                1
            }
        }

        // This is reached only when left is not a variable, so a fraction on the left against a
        // variable on the right gives -1.
        if (leftIsFraction) {
            return if (rightIsFraction) {
                0
            } else {
                -1
            }
        }

        if (rightIsVariable) {
            return -1
        }

        if (rightIsFraction) {
            return 1
        }

        // Example: numbers 2 and 10 give -1, and 10 and 2 give 1. A number against any node that
        // is neither a variable nor a fraction falls through to null.
        if (rules.isNumber(left) && rules.isNumber(right)) {
            return rules.getBigDecimal(left).compareTo(rules.getBigDecimal(right))
        }

        return null
    }
}
