/*
 * Builds a plot series from a function call whose operand, prepared by NumericEngine, must be a
 * Grid of x/y cells. loadNode checks baseNode, records the argument's placeholder symbol as
 * variable, stores one built branch and turns each grid row into a Point2. It publishes results
 * only through the branches and points fields. getSamples copies the stored points whatever range
 * is asked for, so a completed loadNode must come first. computeFlag is false until branches
 * exist, and otherwise asks getState2 whether it supports every branch item's expression.
 */
package android.core

class FunctionGraphSeries(n: Node) : ExpressionRoots(n) {
    private var points: List<Point2>? = null

    override fun createKind(): ItemKind {
        return ItemKind.N
    }

    override fun getSamples(start: Double, end: Double): List<Point2>? {
        return points!!.toList()
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun loadNode(): Node? {
        ensureState()
        val cellRules = Calculator.CellRules
        // Accepts only an operator function with exactly one argument that holds at most one
        // placeholder. Each rejection returns null and leaves branches and points as they were.
        if (!cellRules.isFunction(baseNode)) {
            return null
        }
        if (!Flag.OPERATOR_FLAGS.contains((baseNode as ContainerNode).type)) {
            return null
        }
        val arguments = baseNode!!.children
        if (cellRules.listSize(arguments) != 1) {
            return null
        }
        val argument = arguments!![0]
        val placeholders = cellRules.findPlaceholders(argument, true)
        if (placeholders.size > 1) {
            return null
        }
        val param1 = (baseNode as ContainerNode).getChildAt2(0).getChild(0)
        if (param1 == null || !cellRules.isValidOperand(param1)) {
            return null
        }
        val converted = NumericEngine.prepare(param1, currentSession)
        variable = if (placeholders.size == 0) {
            ""
        } else {
            cellRules.extractSymbol(placeholders[0]) ?: ""
        }
        val substitutionMap = Evaluator(SessionController.getInstance()!!).resolve(argument)
        val exprList = ArrayList<Snapshot>()
        exprList.add(buildNode(substitutionMap, argument, variable!!))
        val pointList = ArrayList<Point2>()
        setState(ComplexMath(orderType))
        val plotData = converted as Grid
        // Cell 0 of each index is the x value, cell 1 the y value.
        for (index in 0 until plotData.rowCount()) {
            // One cell that doesn't evaluate to a double abandons the whole load, so a partial
            // point list is never stored.
            val xValue = getState2()!!.evaluateToDouble(plotData.getCellAt(0, index))
                    ?: return null
            val yValue = getState2()!!.evaluateToDouble(plotData.getCellAt(1, index))
                    ?: return null
            pointList.add(Point2(xValue, yValue))
        }
        branches = exprList
        points = pointList
        // The return value is null on success too; callers read branches and points instead.
        return null
    }

    override fun computeFlag(): Boolean {
        if (branches == null) {
            return false
        }
        for (eq in branches!!) {
            for (eqB in eq.items) {
                if (!getState2()!!.supports(eqB.expression)) {
                    return false
                }
            }
        }
        return true
    }
}
