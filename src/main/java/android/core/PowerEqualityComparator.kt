package android.core

/**
 * Returns 0 when pow(x, y) equals pow(x, 1 + x) for the matched base x and
 * exponent y, otherwise -1.
 */
class PowerEqualityComparator : BaseComparator() {

    override fun compare(node: TreeNode?, ctx: MatchFunctionContext): Int {
        val base = ctx.getMatchedValues()!!.findByName("")!!.value
        val exponent = ctx.getMatchedValues()!!.findByName(NameStrings.xorDecode(""))!!.value
        val evaluator = Category.instance
        val baseVal = evaluator.evaluateNumber(ctx.getExpression(), base)
        if (baseVal != null) {
            val b = baseVal.toDouble()
            val e = evaluator.evaluateNumber(ctx.getExpression(), exponent)
            if (e != null && Math.pow(b, e.toDouble()) == Math.pow(b, 1 + b)) return 0
        }
        return -1
    }
}
