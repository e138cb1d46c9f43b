/*
 * Passes the base node's numeric first child through the precision helper's toBinary, with the
 * inverse flag as the direction, and wraps the outcome as a node. computeFlag enables the detail
 * only for a number in a base other than E. loadNode rounds non-integers before conversion, and
 * createCachedNode evaluates the result under base E.
 */
package android.core

class ModeResult(gridNode: TreeNode, sign: NumberBase, val inverse: Boolean) :
    DetailBase(gridNode, sign) {
    private val kind = Column.A

    override fun createCachedNode(): TreeNode {
        val builder = currentSession
        // Always evaluates in NumberBase.E, whatever the detail's base. Unlike its siblings it
        // does not catch CalcException, and result must be non-null.
        val evaluator = Evaluator(builder, NumberBase.E, Alignment.h, EvalFlags.c, Format.M, null)
        val node = result!!
        return evaluator.evaluate(node)
    }

    override fun createKind(): Column {
        return kind
    }

    override fun getTypeName(): String {
        return createKind().name + "" +
                when(inverse) {
                    true -> TextLookup.decodeString("")
                    false -> StringResources.decodeXor("")
                }
    }

    override fun canEvaluate(): Boolean {
        return false
    }

    override fun parseActions(param: String?): Array<ActionSpec> {
        return arrayOf(ActionSpec.l, ActionSpec.HiPER, ActionSpec.L)
    }

    override fun loadNode(): TreeNode? {
        val math = HighPrecisionMath.helper
        val precision = math.getInstance()
        val bn = baseNode
        // A first child is required; computeFlag performs the matching null check.
        val node = bn.getFirstChild()!!
        val rules = Calculator.CellRules
        val decimal = rules.toDecimal(node)
        var decimal1 = decimal
        // A non-integer is rounded by the precision instance and round-tripped through a node, so
        // toBinary receives the rounded value.
        if(!math.isInteger(decimal)) {
            val rounded = rules.fromDecimal(precision.roundValue(decimal))
            decimal1 = rules.toDecimal(rounded)
        }
        val dec = precision.toBinary(decimal1, inverse)
        return rules.fromDecimal(dec)
    }

    override fun computeFlag(): Boolean {
        val bn = baseNode
        val o = bn.getFirstChild()
        if(null == o) return false
        // In base E the detail is off.
        if(base == NumberBase.E) return false
        val rules = Calculator.CellRules
        if(!rules.isNumber(o)) return false
        return true
    }
}
