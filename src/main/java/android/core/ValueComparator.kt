package android.core

import java.math.BigDecimal

class ValueComparator(@JvmField val solver: ExpressionSolver) :
    BaseComparator() {
    /**
     * @param treeNode     Node for comparision
     * @param replacement    Pattern params
     * @return -1 = nedopocitano
     * 0 = ma nizsiu prioritu
     * 1 = ma rovnaku prioritu
     * 2 = ma vacsiu prioritu
     */
    override fun compare(
        treeNode: TreeNode?,
        replacement: MatchFunctionContext
    ): Int {
        val bigDecimal1: BigDecimal = ExpressionSolver.evaluateDecimal(solver, replacement.getMatchedValues()!!, "")
            ?: return -1
        val bigDecimal2: BigDecimal = ExpressionSolver.evaluateDecimal(solver, replacement.getMatchedValues(), "")
            ?: return -1
        val res =
            bigDecimal1.compareTo(solver.getContext().getDecimalMath().round(DecimalMath.getMathContext(), bigDecimal2))
        if (res < 0) return 0
        if (res == 0) return 1
        return 2
    }
}
