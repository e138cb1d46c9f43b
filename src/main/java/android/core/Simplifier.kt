/*
 * Turns tall matrices on their side. simplify transposes a Grid that passes isVerticalMatrix and
 * has more than two rows and one or two columns, and returns any other input unchanged.
 * defaultValue forwards to NumericEngine.
 */
package android.core

import java.math.BigDecimal

class Simplifier {

    fun simplify(input: TreeNode, evaluator: Evaluator2): TreeNode {
        val isVertical = ExpressionSimplifier2.CellRules.isVerticalMatrix(input)

        if (isVertical) {
            val matrix1 = input as Grid
            val rows = matrix1.rowCount()
            val columns = matrix1.columnCount(false)

            // A 3×1 or 4×2 grid is transposed, while a 2×1 or 3×3 grid is returned unchanged.
            if (rows > 2 && (columns == 1 || columns == 2)) {
                return MatrixOps(evaluator).transpose(input)
            }
        }

        return input
    }

    fun defaultValue(): BigDecimal {
        return NumericEngine.defaultValue()
    }

    companion object {
        /** The node rules ([CellRules]), read as `Simplifier.instance`. */
        @JvmStatic
        val instance: CellRules get() = CellRules
    }
}
