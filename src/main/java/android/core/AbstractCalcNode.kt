package android.core

import java.math.BigDecimal

abstract class AbstractCalcNode
/**
 * Sets up a node.
 *
 * @param source source
 */
    (source: Node) : DetailBase(source, NumberBase.STANDARD) {
    /**
     * State.
     *
     */
    @get:JvmName("getState2Value")
    protected var state2: ComplexMath? = null

    /**
     * Returns the actions for code.
     *
     * @param code code
     *
     * @return actions
     */
    override fun parseActions(code: String?): Array<out ActionSpec?>? {
        return arrayOf(ActionSpec.PRIMARY, ActionSpec.SECONDARY)
    }

    /**
     * Conversion check.
     *
     * @param source tree to check
     *
     * @return true if conversion is complete
     */
    fun convertNode(source: Node?): Boolean {
        return !ExpressionSimplifier2.CellRules.containsAnyOperator(source, arrayOf(ActionType2.UNCONVERTED, ActionType2.UNRESOLVED, ActionType2.UNEVALUATED, ActionType2.DEFERRED))
    }

    /**
     * Returns the order type.
     *
     * @return order type
     */
    abstract val orderType: Options

    /**
     * Returns true if the default order is to be used.
     *
     * @return true if default order is used
     */
    open fun hasDefaultOrder(): Boolean {
        if (!ExpressionSimplifier2.CellRules.containsOperator(baseNode, ActionType2.ORDERED.getOperators()))  {
            return false
        }
        // order types
        val order = orderType
        return order != Options.CUSTOM
    }

    /**
     * Converts an equation into a node with details.
     *
     * @param output   text passed to the calculator state
     * @param originalEquation equation
     * @param root     root node
     *
     * @return node with calculation
     */
    fun buildNode(root: Node, originalEquation: Node, output: String): Snapshot {
        val results = ArrayList<EvalState>()
        results.add(buildCalc(originalEquation, output))
        return Snapshot(root, results)
    }

    /**
     * Converts an equation into a calculator state.
     *
     * @param equation equation
     * @param token    numeric value
     *
     * @return calculator state
     */
    fun buildCalc(equation: Node, token: String?): EvalState {
        // create details
        val cg1 = EvalState()
        cg1.expression = equation
        cg1.isValid = hasRule(equation)
        cg1.isComplete = convertNode(equation)

        // numeric solution
        val rp1 = ExpressionSolver2(currentSession)
        if (token != null) {
            var list: List<Double>? = null
            try {
                list = rp1.collectNumericValues(equation, token)
            } catch (e: CalcException) {
                // no solution
            }
            cg1.tokens = list?.toMutableList()
        }
        return cg1
    }

    /**
     * Checks if a node has rules.
     *
     * @param root root node
     *
     * @return true if the node has rules
     */
    protected fun hasRule(root: Node?): Boolean {
        val rp1 = ExpressionSolver2(currentSession)
        return root != null && rp1.isConstant(root)
    }

    override fun createCachedNode(): Node? {
        return null
    }

    /**
     * Calculation state.
     *
     * @return calculation state
     */
    protected fun getState2(): ComplexMath? {
        return state2
    }

    /**
     * Sets up the calculation state.
     *
     */
     protected fun ensureState() {
         if (state2 == null) {
            // create state
            val nw1 = ComplexMath()
            state2 = nw1
            nw1.angleUnit = orderType
        }
    }

     protected fun setState(state: ComplexMath?) {
        state2 = state
    }

    companion object {
        /**
         * Small limit as a double value.
         */
        const val SMALL_LIMIT: Double = 1.0E-100

        /**
         * Small limit as a BigDecimal value.
         */
        @JvmStatic
        val SmallLimitDecimal: BigDecimal = BigDecimal.valueOf(SMALL_LIMIT)

        /**
         * Large limit as a double value.
         */
        @JvmStatic
        val LARGE_LIMIT: Double = 1.0E100

        /**
         * Large limit as a BigDecimal value.
         */
        @JvmStatic
        val LARGE_LIMIT_DECIMAL: BigDecimal = BigDecimal.valueOf(LARGE_LIMIT)

        @JvmStatic
        val DEFAULT_ROOT: Node = ExpressionNode2()
    }
}
