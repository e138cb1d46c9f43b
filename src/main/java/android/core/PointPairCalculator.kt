/*
 * Finds up to two points that share one x coordinate. loadNode evaluates child 1 of the base node
 * as the baseline, then solves the simplified shape in child 2 for its only variable, once in each
 * direction. getSamples returns the solved values as points at that baseline and ignores the
 * requested range. loadNode must run first because it fills branches, baseline and the bounds, and
 * it returns null on every path.
 */
package android.core

import java.util.ArrayList

class PointPairCalculator(node: TreeNode) : ExpressionRoots(node) {
    private val kind = Column.C

    var baseline: Double? = null
    var lowerBound: Double? = null
    var upperBound: Double? = null

    override fun createKind(): Column = kind

    /**
     * Evaluation is always allowed; loadNode's checks decide whether any points are produced.
     */
    override fun canEvaluate(): Boolean {
        return true
    }

    override fun loadNode(): TreeNode? {
        ensureState()
        val children = baseNode.children
        val helper = Calculator.CellRules
        // Without REQUIRED_FLAG on the base node, nothing is set up and no points are produced.
        if (!helper.containsFlag(baseNode, Flag.REQUIRED_FLAG)) {
            return null
        }
        // An empty child list is accepted only when the node kind is KIND_A or KIND_B.
        if (helper.listSize(children) == 0 && baseNode.kind != ErrorCode.KIND_A && baseNode.kind != ErrorCode.KIND_B) {
            return null
        }
        val symbols = helper.extractSymbols(baseNode, true)
        // Solving needs exactly one free symbol; zero or several stop the load.
        if (symbols.size != 1) {
            return null
        }
        variable = symbols[0]
        val shape = baseNode.getChildAt(2).copy(true)
        val simplified = helper.simplifyTree(shape.children) ?: return null
        branches = ArrayList()
        branches!!.add(buildNode(shape, simplified, variable!!))
        val eval = currentSession
        val solver = ArithmeticSolver(currentSession)
        val math = ComplexMath(orderType)
        val centerInput = baseNode.getChildAt(1)
        // The centre child is wrapped by the session and simplified, and a result that still
        // contains an exponent stops the load before any bound is solved.
        val centerNode = helper.simplifyTree(eval.wrapNode(centerInput)) ?: return null
        if (helper.containsExponent(centerNode)) {
            return null
        }
        val center = math.evaluateNode(centerNode) ?: return null
        baseline = center.real
        upperBound = evaluate(solver, math, simplified, variable!!, centerNode, SimplifyMode.UPPER)
        lowerBound = evaluate(solver, math, simplified, variable!!, centerNode, SimplifyMode.LOWER)
        // Equal bounds collapse to a single point; for example, upper 3.0 and lower 3.0 leave only
        // the upper point. Two nulls also count as equal.
        if (lowerBound == upperBound) {
            lowerBound = null
        }
        // threshold falls back to the baseline only when neither direction gave a bound.
        if (upperBound == null) {
            if (lowerBound == null) {
                threshold = baseline
            }
        }
        return null
    }

    /**
     * Returns false until loadNode has built branches; after that it returns true only if state2
     * supports every item expression in every branch.
     */
    override fun computeFlag(): Boolean {
        val list = branches ?: return false
        for (item in list) {
            item.items.forEach {
                val s = state2!!
                if (!s.isSupported(it.expression)) {
                    return false
                }
            }
        }
        return true
    }

    override fun getSamples(start: Double, end: Double): MutableList<Point2> {
        val out = mutableListOf<Point2>()
        if (upperBound != null) {
            out.add(Point2(baseline!!, upperBound!!))
        }
        if (lowerBound != null) {
            out.add(Point2(baseline!!, lowerBound!!))
        }
        return out
    }

    fun evaluate(
        solver: ArithmeticSolver,
        math: ComplexMath,
        shape: TreeNode,
        variable: String,
        symbol: TreeNode,
        direction: SimplifyMode
    ): Double? {
        // A CalcException or a null solution makes this bound null, and so does a solution that
        // still contains an exponent.
        val expr = try {
            solver.solve(shape, variable, symbol, direction)
        } catch (_: CalcException) {
            null
        } ?: return null
        if (Calculator.CellRules.containsExponent(expr)) {
            return null
        }
        return math.evaluateNode(expr).real
    }
}
