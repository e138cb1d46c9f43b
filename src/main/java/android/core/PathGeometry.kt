package android.core

/**
 * Geometry representation for raw point sets from matrix expressions.
 * Parses a two-column grid node into a list of (x, y) coordinate pairs and
 * a single parameter branch. Yields no points when no valid expression is
 * found.
 *
 * Requires exactly one variable in the expression.
 */
internal class PathGeometry(node: TreeNode) : ExpressionRoots(node) {
    private val geometryType = Column.a

    /** Pre-parsed point coordinates extracted from the matrix. */
    private var points: List<Point2>? = null

    override fun createKind(): Column {
        return geometryType
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun getSamples(startT: Double, endT: Double): List<Point2> {
        return points!!.toList() // defensive copy
    }

    override fun loadNode(): TreeNode? {
        ensureState()

        // Root must use the JA operator
        if (!ExpressionSimplifier2.CellRules.containsOperator(baseNode, ActionType2.JA)) return null
        val matrix = baseNode.children
        if (ExpressionSimplifier2.CellRules.listSize(matrix) == 0) return null
        val gridNode = matrix!![0]
        if (!ExpressionSimplifier2.CellRules.isGrid(gridNode)) return null

        // Must have exactly 2 columns
        val grid = gridNode as Grid
        if (grid.columnCount(false) != 2) return null

        // Must have exactly one variable
        val occurrences = ExpressionSimplifier2.CellRules.collectSymbols(baseNode, true)
        if (occurrences.size != 1) return null
        variable = occurrences[0]

        // Extract sample points from the grid and evaluate each cell
        val branchNode = baseNode.getChildAt(0)
        val terminalNode =
            ExpressionSimplifier2.CellRules.lastNode(branchNode.children)
                ?: return null
        val branch: MutableList<Snapshot> = ArrayList()
        branch.add(
            buildNode(branchNode, terminalNode, variable!!)
        )
        val result: MutableList<Point2> = ArrayList()
        state2 = Evaluator2(orderType)
        for (rowIndex in 0 until grid.rowCount()) {
            val xRaw =
                state2!!.evaluateToDouble(grid.getCellAt(rowIndex, 0))
                    ?: return null
            val yRaw =
                state2!!.evaluateToDouble(grid.getCellAt(rowIndex, 1))
                    ?: return null
            result.add(Point2(xRaw, yRaw))
        }
        branches = branch
        points = result
        return null
    }

    override fun computeFlag(): Boolean {
        if (branches == null) return false
        for (sample in branches!!) {
            for (line in sample.items) {
                // Check that the expression can be evaluated
                if (!state2!!.isEvaluable(line.expression)) return false
            }
        }
        return true
    }
}
