/*
 * Matches a pattern whose two operands must equal 1 + 2a + b and 1 + a + 2b, where a and b are
 * scaled forms of two other matched values. It returns -1 on either mismatch, and 0 after
 * recording a and b as new named values.
 */
package android.core

// Derives two scaled terms and checks them against the matched operands.
class SwapOperandsRule : BaseComparator() {

    override fun evaluate(tree: TreeNode?, context: MatchFunctionContext): Int {
        // All four lookups use !!, so a missing name throws instead of returning -1.
        val b0 = context.getMatchedValues()!!.findByName("")!!.getValue()
        val c0 = context.getMatchedValues().findByName("")!!.getValue()
        val d0 = context.getMatchedValues().findByName(MatchFunctionContext.decryptString(""))!!.getValue()
        val e0 = context.getMatchedValues().findByName("")!!.getValue()

        val expr = context.getExpression()
        val lenient = expr.isLenient()
        val helper = ExpressionSimplifier2.CellRules
        // Scale with lenient mode off, then restore it.
        val aa0: TreeNode;
        val bb0: TreeNode;
        try {
            // Lenient mode is off only for the two scale calls; the finally block restores the
            // caller's setting even if scale throws.
            expr.setLenient(false)
            aa0 = expr.scale(b0, helper.getCellOne())
            bb0 = expr.scale(e0, helper.getCellOne())
        } finally {
            expr.setLenient(lenient)
        }

        // With a = aa0 and b = bb0, c0 must merge as EQUAL with 1 + 2a + b, and d0 with 1 + a +
        // 2b; for example, a = 2 and b = 3 require 8 and 9.
        val source0 = expr.sum(helper.getCellOne(), expr.sum(expr.product(aa0, helper.getCellTwo()), bb0))
        val scope0 = Comparison.EQUAL
        if (!c0.tryMerge(source0, scope0)) {
            return -1
        }
        val source1 = expr.sum(helper.getCellOne(), expr.sum(aa0, expr.product(bb0, helper.getCellTwo())))
        if (!d0.tryMerge(source1, scope0)) {
            return -1
        }

        // Store the derived terms in the matched values.
        val item1 = LabeledValue(ComplexOps.decodeString(""), aa0)
        // These items are added only after both checks pass, so a -1 result adds nothing.
        context.getMatchedValues().addItem(item1)
        val item2 = LabeledValue(MatchFunctionContext.decryptString(""), bb0)
        context.getMatchedValues().addItem(item2)
        return 0
    }
}
