/*
 * Analyses an expression by pairing its evaluated parts with the matching parts of the base node
 * and building one Snapshot per pair, each holding an EvalState. loadNode fills branches and
 * valid; computeFlag then requires branches and sets variable, which evaluateAt and
 * classifyInterval depend on, so computeFlag has to succeed before those run. classifyInterval
 * derives two successive derivatives with respect to that variable, caches them in the EvalState,
 * and reports their signs at a point. evaluateSilently runs an evaluation with complex mode,
 * auto-simplify and step recording switched off and restores them afterwards.
 */
package android.core

open class ExpressionRoots(node: Node) : AbstractCalcNode(node) {
    /**
     * Fixed kind handed back by createKind.
     */
    private val kind = ItemKind.j
    var threshold: Double? = null
    open var label: String? = null
    var variable: String? = null
    var branches: MutableList<Snapshot>? = null
    var valid = false
    private var samples: List<Point2>? = null

    /**
     * True only when complex mode is on and the base node contains one of the listed operators;
     * loadNode stores the result in valid.
     */
    private fun isSupportedType(): Boolean {
        if (!currentSession.isComplexEnabled()) return false
        return Calculator.CellRules.containsAnyOperator(
            baseNode, arrayOf(
                Flag.SQRT, Flag.LOG, Flag.LN,
                Flag.NTH_ROOT
            )
        )
    }

    /**
     * Each pair is an evaluated piece and the base-node piece it came from. A null evaluation
     * gives an empty list, and so does any mismatch in shape or count between result and base.
     */
    private fun collectPairs(): MutableList<Pair<Node, Node>> {
        val c = Calculator.CellRules
        val pairs = mutableListOf<Pair<Node, Node>>()
        val left = evaluateSilently(this.baseNode)
        if (left != null && left.size >= 1 && c.isNumber(left[0])) {
            // A grid result paired with a base that fails the same check yields no pairs.
            if (!c.isNumber(this.baseNode)) return pairs
            val ml = left[0] as Grid
            val mr = baseNode as Grid
            // Column vectors pair row by row: a 3x1 result with a 3x1 base gives three pairs of
            // cell i with cell i.
            if (ml.columnCount() == 1) {
                if (mr.columnCount(false) != 1 || ml.rowCount() != mr.rowCount()) return pairs
                for (i in 0 until ml.rowCount()) {
                    val left2 = ml.getCellAt(i, 0)
                    val right2 = mr.getCellAt(i, 0)
                    pairs.add(Pair(left2, right2))
                }
                return pairs
            }
            // Row vectors with equal column counts pair column by column; any other shape, such as
            // 2x2, falls through to an empty list.
            if (ml.rowCount() == 1 && mr.rowCount() == 1 && ml.columnCount(false) == mr.columnCount(false)) {
                for (i in 0 until ml.columnCount()) {
                    val left2 = ml.getCellAt(0, i)
                    val right2 = mr.getCellAt(0, i)
                    pairs.add(Pair(left2, right2))
                }
            }
            return pairs
        }
        // Group results pair child by child, and only when both groups have the same child count.
        if (left != null && left.size >= 1 && c.isGroup(left[0])) {
            if (!c.isGroup(this.baseNode)) return pairs
            val rf = baseNode as Group
            val rc = rf.childCount
            val lf = left[0] as Group
            val lc = lf.childCount
            if (rc != lc) return pairs
            for (i in 0 until lc) {
                val left2 = lf.getChildAt3(i)
                val right2 = rf.getChildAt3(i)
                pairs.add(Pair(left2, right2))
            }
            return pairs
        }
        // Any other result pairs each evaluated node with the whole base node, so two result nodes
        // give two pairs sharing the same base.
        if (left != null) {
            for (n in left) pairs.add(Pair(n, this.baseNode))
        }
        return pairs
    }

    /**
     * A CalcException becomes NaN so callers can test with isNaN; the !! throws if variable or
     * state2 is still null.
     */
    fun evaluateAt(node: Node, d: Double): Double {
        state2!!.setVariable(variable!!, d)
        return try {
            state2!!.evaluateToDouble(node)
        } catch (e: CalcException) {
            Double.NaN
        }
    }

    /** Classifies the signs of the pending and result expressions at [d]. */
    fun classifyInterval(evalState: EvalState, d: Double): Side {
        val pending = evalState.pending
        val constants = AbstractCalcNode.NumericConstants
        // The default unit serves as a failure marker: after a failed differentiation both fields
        // hold it, so later calls return UNDEFINED at once without retrying.
        if (pending === constants.getDefaultUnit() || evalState.result === constants.getDefaultUnit()) return Side.UNDEFINED
        try {
            val session = currentSession
            // pending is the derivative of the expression and result the derivative of pending;
            // each is built once per EvalState and reused for every later point.
            if (evalState.pending == null) evalState.pending = (
                session.differentiate(
                    evalState.expression,
                    Calculator.CellRules.variableNode(variable), null, evalState.expression
                )
            )
            if (evalState.result == null) evalState.result = (
                session.differentiate(
                    evalState.pending!!,
                    Calculator.CellRules.variableNode(variable),
                    null, evalState.pending!!
                )
            )
        } catch (e: CalcException) {
            // Setting both fields together makes the check at the top of the method short-circuit
            // on later calls.
            evalState.pending = AbstractCalcNode.NumericConstants.getDefaultUnit()
            evalState.result = AbstractCalcNode.NumericConstants.getDefaultUnit()
            return Side.UNDEFINED
        }
        // Evaluation failures here do not set the marker, so a bad point does not affect later
        // points.
        state2!!.setVariable(variable!!, d)
        val pend: Double
        val res: Double
        try {
            pend = state2!!.evaluateToDouble(evalState.pending!!)
            res = state2!!.evaluateToDouble(evalState.result!!)
        } catch (e: CalcException) {
            return Side.UNDEFINED
        }
        if (pend.isNaN() || res.isNaN()) return Side.UNDEFINED
        // A zero in either value gives UNDEFINED; for example pend 2.0 and res -1.5 give
        // POSITIVE_NEGATIVE.
        return if (pend > 0.0 && res > 0.0) Side.BOTH_POSITIVE
        else if (pend > 0.0 && res < 0.0) Side.POSITIVE_NEGATIVE
        else if (pend < 0.0 && res > 0.0) Side.NEGATIVE_POSITIVE
        else if (pend < 0.0 && res < 0.0) Side.BOTH_NEGATIVE
        else Side.UNDEFINED
    }

    override fun createKind(): ItemKind {
        return this.kind
    }

    /**
     * Read from the session on every access, so it follows later angle-unit changes.
     */
    override val orderType: AngleUnit
        get() = currentSession.getAngleUnit()

    open fun getSamples(d: Double, d1: Double): List<Point2>? {
        return samples
    }

    /** Evaluates [node] with three session options switched off, restoring them afterwards. */
    fun evaluateSilently(node: Node): List<Node>? {
        val session = currentSession
        val complexMode = session.isComplexEnabled()
        val autoSimplify = session.isAutoSimplify()
        val recordSteps = session.isRecordSteps()
        try {
            session.setComplexEnabled(false)
            session.setAutoSimplify(false)
            session.setRecordSteps(false)
            return evaluate(node, session.getValueKind())
        } finally {
            session.setComplexEnabled(complexMode)
            session.setAutoSimplify(autoSimplify)
            session.setRecordSteps(recordSteps)
        }
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    /**
     * Every path returns null; the useful output is branches and valid.
     */
    override fun loadNode(): Node? {
        if (Calculator.CellRules.isFunction(this.baseNode)
            && Flag.excludedTypes().contains((this.baseNode as ContainerNode).getType())
        ) return null
        ensureState()
        val solver = ExpressionSolver2(currentSession)
        val pairs = collectPairs()
        // When no pairs are found, branches and valid are left as they were.
        if (pairs.size == 0) return null
        // branches is replaced on each run, so nothing built by an earlier call is kept.
        branches = mutableListOf<Snapshot>()
        for (pair in pairs) {
            val b = mutableListOf<EvalState>()
            val base = pair.first
            val argument = pair.second
            // Returning here leaves branches with only the pairs handled so far and skips the
            // update of valid.
            if (Calculator.CellRules.containsMarker(base)) return null
            var item = EvalState()
            item.expression = base
            item.isValid = hasRule(base)
            item.isComplete = convertNode(base)
            val vars = Calculator.CellRules.getSymbols(base, true)
            // Numeric values are collected only when the base has exactly one symbol; otherwise
            // tokens keeps its default.
            if (vars.size == 1) {
                item.tokens = solver.collectNumericValues(base, vars[0]).toMutableList()
            }
            b.add(item)
            branches!!.add(Snapshot(argument, b))
        }
        valid = isSupportedType()
        return null
    }

    override fun computeFlag(): Boolean {
        // Rejects a base with no value unless its kind is SYMBOLIC, a non-decimal base, and the
        // case where loadNode has not yet built branches.
        if (this.baseNode.value == null && this.baseNode.getKind() != ErrorCode.SYMBOLIC) return false
        if (base != NumberBase.DECIMAL) return false
        if (branches == null) return false
        val set = mutableSetOf<String>()
        for (branch in branches!!) {
            for (item in branch.items) {
                set.addAll(Calculator.CellRules.getSymbols(item.expression, true))
            }
        }
        // All items must share one symbol: {x} sets variable to "x", while {x, y} or no symbols at
        // all give false.
        if (set.size != 1) return false
        variable = set.iterator().next()
        ensureState()
        for (branch in branches!!) {
            for (item in branch.items) {
                // Every item must also be supported by state2 before the flag holds.
                if (!state2!!.supports(item.expression)) return false
            }
        }
        return true
    }

    open fun getResults(): List<Snapshot>? {
        return branches
    }
}
