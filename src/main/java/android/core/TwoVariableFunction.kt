/*
 * Turns an equation node of exactly two operands into a function of two named variables that can
 * be evaluated numerically. loadNode checks the node, takes the operand names as the variables,
 * reduces the node and stores the compiled form as a single snapshot. evaluate binds the two
 * numbers to those names and computes the stored expression. evaluate depends on a successful
 * loadNode, because the variable names and arguments are only set there.
 */
package android.core

class TwoVariableFunction(source: Node) : AbstractCalcNode(source) {
    override val orderType: AngleUnit
        get() = currentSession.angleUnit

    private var firstVar: String? = null
    private var secondVar: String? = null
    private var arguments: MutableList<Snapshot>? = null
    private val kind = ItemKind.n

    fun getFirstVar(): String? {
        return firstVar
    }

    override fun hasDefaultOrder(): Boolean {
        // A default order needs the primary operator somewhere in the node and an angle unit other
        // than none.
        return if (!MyApp.cellRules.containsOperatorDeep(baseNode, Flag.primary.operator()))
            false
        else orderType !== AngleUnit.none
    }

    override fun computeFlag(): Boolean {
        return result != null
    }

    override fun createCachedNode(): Node? {
        return null
    }

    override fun createKind(): ItemKind {
        return kind
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun parseActions(node: String?): Array<Type> {
        return arrayOf(Type.plain)
    }

    fun evaluate(d: Double, d1: Double): Double {
        ensureState()
        // The first value binds to the first operand's name and the second to the second's.
        state2!!.setVariable(firstVar!!, d)
        state2!!.setVariable(secondVar!!, d1)
        try {
            return state2!!.evaluateToDouble(arguments!![0].items[0].expression)
        } catch (e: CalcException) {
            // Calculation errors give NaN instead of propagating, so callers such as plotters can
            // skip the point.
            return Double.NaN
        }

    }

    override fun loadNode(): Node? {
        val firstChild = baseNode.firstChild ?: return null
        val sign = base
        // Only equation nodes qualify; every other sign yields null and leaves the fields unset.
        if (sign == BufferSign.equation) {
            if (MyApp.cellRules.containsGroup(firstChild) || MyApp.cellRules.isOperatorList(firstChild)) return null
            ensureState()
            if (!state2!!.supports(baseNode.firstChild!!)) {
                return null
            }
            // The two operands become the names of the two variables
            val operands = MyApp.cellRules.splitOperands(firstChild, true)
            // Two operands are required, because the two names are read from operands[0] and
            // operands[1].
            if (operands.size != 2) return null
            firstVar = MyApp.cellRules.variableName(operands[0])
            secondVar = MyApp.cellRules.variableName(operands[1])
            val built = baseNode.firstChild!!
            val reduced = MyApp.cellRules.reduceNode(built) ?: return null
            val evalState = buildCalc(reduced, null)
            val items = ArrayList<EvalState>()
            items.add(evalState)
            val snapshot = Snapshot(null, items)
            arguments = ArrayList()
            arguments!!.add(snapshot)
            return reduced
        }
        return null
    }

    /**
     * Returns the second variable's name, not a computed value.
     */
    fun loadResult(): String? {
        return secondVar
    }
}
