/*
 * Computes one statistic over a grid that is the only child of the base node: count, sum, mean,
 * median, standard deviation or root mean square, picked by mode. loadNode checks the grid's
 * shape, gets the grid through runWork and hands it to NumericEngine. createCachedNode then
 * evaluates the stored result with an Evaluator that uses the level from the session controller's
 * model state. A CalcException in either path yields null.
 */
package android.core

class ConversionResult(
    private val mode: ResultKind,
    gridNode: TreeNode,
    sign: NumberBase
) : DetailBase(gridNode, sign) {
    private val kind = Column.Z

    /**
     * Returns true only when runWork yields a grid with exactly two rows; a missing or non-grid
     * node gives false.
     */
    public fun isDirect(): Boolean {
        val node = runWork()
        val rules = Calculator.CellRules
        val g = if(null != node && rules.isGrid(node)) node as Grid else null
        if(null == g) return false
        return g.rowCount() == 2
    }

    override fun createCachedNode(): TreeNode? {
        try {
            val controller = SessionController.getInstance()
            val session = currentSession
            val numberBase = base
            val policy = Alignment.c
            val filter = EvalFlags.c
            val sort = Format.M
            // The controller and its model state must both be non-null; a null here throws
            // NullPointerException, which the CalcException catch does not cover.
            val modelState = controller!!.getModelState()!!
            val level = modelState.level
            val evaluator = Evaluator(session, numberBase, policy, filter, sort, level)
            // Requires result to be set, which is what computeFlag reports.
            val node = result!!
            return evaluator.evaluate(node)
        } catch (e: CalcException) {
            return null
        }
    }

    public fun ensureCached(): ResultKind {
        return mode
    }

    override fun createKind(): Column {
        return kind
    }

    /**
     * Joins the column kind name directly with the mode name, e.g. "Z" followed by the mode's
     * name.
     */
    override fun getTypeName(): String {
        return createKind().name + "" + mode.name
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun parseActions(param: String?): Array<ActionSpec> {
        return arrayOf(ActionSpec.l, ActionSpec.HiPER, ActionSpec.L)
    }

    override fun loadNode(): TreeNode? {
        val bn = baseNode
        val node = bn.getFirstChild() ?: return null
        val rules = Calculator.CellRules
        if(!rules.isGrid(node)) return null
        val g = node as Grid
        // Rejects grids with more than two rows or with a single column, so a 3x4 grid fails here
        // and a 2x1 grid fails on the next check.
        if(g.rowCount() > 2) return null
        if(g.columnCount(false) == 1) return null
        if(rules.hasSymbols(bn)) return null
        try {
            // The grid must be the base node's only child; any sibling disables the result.
            if(baseNode.childCount() != 1) return null
            val workNode = runWork() ?: return null
            val nh1 = NumericEngine(currentSession)
            // A mode not listed below yields null, and so does a CalcException thrown by the
            // engine.
            return when (mode) {
                ResultKind.c -> nh1.count(workNode)
                ResultKind.M -> nh1.sum(workNode)
                ResultKind.E -> nh1.mean(workNode)
                ResultKind.h -> nh1.median(workNode)
                ResultKind.l -> nh1.standardDeviation(workNode)
                ResultKind.K -> nh1.rootMeanSquare(workNode)
                else -> null
            }
        } catch (e: CalcException) {}
        return null
    }

    /**
     * Both isDirect and loadNode get their grid through this lookup.
     */
    fun runWork(): TreeNode? {
        return findNode(0, true, false)
    }

    override fun computeFlag(): Boolean {
        return result != null
    }
}
