/*
 * Turns an expression in one or two variables into point data. loadNode classifies the base node,
 * sets variable, label and branches, and chooses a mode. When valid2 is true, getSamples lazily
 * builds a list of samples ordered by index from parametric point expressions and extends it
 * toward each requested bound. Otherwise getSamples returns the fixed points that computeResults
 * or buildPoints stored in results. ensureState must run before state2 is read, and branches must
 * be set before createSample reads them.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.abs

class SeriesPlotter(ex: TreeNode) : ExpressionRoots(ex) {

    /**
     * Right-side expressions that give a numeric x at index 0; extendSamples evaluates them at
     * other integer indices.
     */
    var validPoints: MutableList<TreeNode>? = null
    /**
     * First operator of the base node; collectValidPoints and buildPoints proceed only when it is
     * EQUALS.
     */
    var chartType: ActionType2? = null
    /**
     * Chooses what getSamples returns: true means index-driven samples, false means results; it
     * starts true and loadNode or collectValidPoints clear it.
     */
    var valid2: Boolean = true
    /**
     * Cached samples, with the lowest index first and the highest last, so getSamples can extend
     * either end.
     */
    var samples2: MutableList<Sample>? = null
    /**
     * lowerNode and upperNode hold the evaluated left and right sides in the single-variable case;
     * buildPoints evaluates upperNode for y.
     */
    var lowerNode: TreeNode? = null
    var upperNode: TreeNode? = null
    /**
     * Fixed points returned when valid2 is false, rebuilt from an empty list by computeResults or
     * buildPoints.
     */
    @get:JvmName("getResultsValue")
    var results: MutableList<Point2>? = null
    /**
     * Stays 1 unless the wrapped two-variable case sets it to the child count of the composite
     * base node.
     */
    var order: Int = 0
    /**
     * Number of variables loadNode found, stored even when that count is then rejected.
     */
    var pointCount: Int = 0
    override fun createKind(): Column = Column.d

    /**
     * Keeps items that are not the number one, whose right side is a literal, and that yield a
     * sample at index 0; valid2 is cleared when there are no children, the operator is not EQUALS,
     * or no item qualifies.
     */
    private fun collectValidPoints() {
        val items = baseNode.children ?: run {
            valid2 = false
            return
        }
        if (chartType != ActionType2.EQUALS) {
            valid2 = false
            return
        }
        validPoints = ArrayList()
        for (item in items) {
            val rules = ExpressionSimplifier2.CellRules
            if (rules.isNumberOne(item)) continue
            val point = rules.stripTrailingOperator(item)
            if (!Evaluator2.Literals.isLiteral(point)) continue
            if (createSample(point, 0) != null) validPoints!!.add(point)
        }
        if (validPoints!!.size == 0) valid2 = false
    }

    /**
     * Reads each two-element operator list as a pair of symbol assignments: a symbol labelled like
     * variable sets x, and any other symbol sets y. The whole pair is dropped when a left side is
     * not a symbol, a value is NaN or infinite as a complex number, or evaluation throws.
     */
    fun computeResults() {
        val evaluator = currentSession
        results = ArrayList()
        val items = baseNode.children ?: return
        ensureState()
        outer@ for (item in items) {
            if (!ExpressionSimplifier2.CellRules.isOperatorList(item)) continue
            val composite = item as CompositeNode
            if (composite.getChildList().size != 2) continue
            val point = Point2()
            for (child in composite.getChildList()) {
                val rules = ExpressionSimplifier2.CellRules
                val symbol = rules.removeLeadingOperator(child)
                if (!rules.isSymbol(symbol)) continue@outer
                var eval = rules.stripTrailingOperator(child)
                try {
                    if (currentSession.getValueKind() != ValueKind.SYMBOLIC) {
                        eval = rules.unwrapResult(evaluator.resolveChildren(eval))!!
                    }
                    val name = (symbol as ContainerNode).label
                    val complex = state2!!.toComplex(eval)
                    if (!complex.isNaN && !complex.isInfinite) {
                        val number = state2!!.evaluateToDouble(eval)
                        if (name == variable) point.x = number
                        else {
                             point.y = number
                        }
                    } else {
                        continue@outer
                    }
                } catch (e: CalcException) {
                    continue@outer
                }
            }
            results!!.add(point)
        }
    }

    /**
     * Substitutes the integer start into param under a symbolic copy of the session to get x, then
     * evaluates the first item of branches[1] at x for y; for example, start 2 giving x 6.28
     * yields a sample at (6.28, y) with index 2. It returns null for a non-numeric x, a branch
     * count other than two, or a NaN y.
     */
    fun createSample(param: TreeNode?, start: Int): Sample? {
        param!!.refreshChildren(true)
        val evaluator = currentSession.copyWith(ValueKind.SYMBOLIC)
        val rules = ExpressionSimplifier2.CellRules
        val value = rules.unwrapResult(
            evaluator.substitute(param, "", rules.createNumberNode(BigDecimal.valueOf(start.toLong())))
        )
        if (!rules.isNumeric(value)) return null
        if (branches!!.size != 2) return null
        val sample = Sample(this)
        sample.index = start
        sample.x = rules.getDouble(value!!).toDouble()
        val items = branches!![1].items
        val expression = items[0].expression
        sample.y = evaluateAt(expression, sample.x)
        if (sample.y.isNaN()) return null
        return sample
    }

    /**
     * When a cache exists, grows it below the first x starting at the index before the first
     * sample, and above the last x starting at the index after the last. For example, cached
     * indices 0 to 2 spanning x 0 to 4, with max 9, extend upward from index 3. An empty cache is
     * seeded downward from index 0 toward min and upward from index 1 toward max, and each call
     * returns fresh Point2 copies.
     */
    override fun getSamples(
        min: Double,
        max: Double
    ): List<Point2>? {
        if (!valid2) {
            return buildArgumentPairs()
        }
        val current = samples2
        if (current != null && current.size != 0) {
            val first = current[0]
            val firstX = first.x
            val last = current[current.size - 1]
            val lastX = last.x
            if (min < firstX) extendSamples(
                min,
                firstX, first.index - 1, false
            )
            if (max > lastX) extendSamples(
                lastX,
                max, last.index + 1, true
            )
            return samples2!!.map { Point2(it.x, it.y) }
        }
        samples2 = ArrayList()
        val created = samples2
        extendSamples(min, 0.0, 0, false)
        extendSamples(0.0, max, 1, true)
        return created!!.map { Point2(it.x, it.y) }
    }

    // Adds samples at consecutive indices, appending when desc is set and prepending otherwise,
    // until the range is covered, no point yields a sample or more than four were added.
    fun extendSamples(
        start: Double,
        end: Double,
        index: Int,
        desc: Boolean
    ) {
        // With desc false the walk starts at end and moves down toward start, so current holds the
        // x of the latest sample rather than a fixed step.
        var current = if (desc) start else end
        val limit = if (desc) end else start
        var i = index
        var totalSamples = 0
        while (true) {
            if (!desc) { if (!(current >= limit)) break } else { if (!(current <= limit)) break }
            var added = 0
            for (point in validPoints!!) {
                val sample = createSample(point, i) ?: continue
                val list = samples2!!
                val position = if (desc) list.size else 0
                list.add(position, sample)
                current = sample.x
                added++
            }
            if (added == 0) break
            totalSamples += added
            // The cap keeps infinite ranges finite: two valid points add 2, 4 and then 6 samples,
            // so the third pass stops; a single point allows five passes.
            if (totalSamples > 4) break
            if (desc) i++ else i--
        }
    }

    override fun canEvaluate(): Boolean = true

    /**
     * Configures the plot through side effects, and every path returns null. It requires a decimal
     * base and one or two variables. With two variables, each equation must have label on its left
     * side, and the branches hold the right sides as calculations over variable. With one
     * variable, the node's two sides become the branches.
     */
    override fun loadNode(): TreeNode? {
        ensureState()
        val items = baseNode.children
        val rules = ExpressionSimplifier2.CellRules
        val argCount: List<String>
        when {
            rules.listSize(items) == 0 -> {
                if (!rules.isNumber(baseNode) && !rules.isOperatorList(baseNode)) return null
                if (rules.containsGroup(baseNode)) return null
                argCount = rules.findVariables(baseNode, false)
            }
            else -> {
                val first = items!![0]
                val isNumberOne = rules.isNumberOne(first)
                if (!rules.isNumber(first) && !rules.isOperatorList(first) && !isNumberOne) return null
                if (rules.containsAnyPlaceholder(items)) return null
                argCount = rules.findVariables(baseNode, false)
            }
        }
        if (base != NumberBase.DECIMAL) return null
        val size = argCount.size
        pointCount = size
        if (size == 0 || size > 2) return null
        order = 1
        if (size == 2) {
            variable = MatcherCell.matcher.pickBest(argCount, true)
            label = MatcherCell.matcher.pickExtreme(argCount, true)
            // A non-numeric resolved node, a missing label or a CalcException clears branches and
            // aborts.
            if (isWrappedValue) {
                branches = ArrayList()
                val evaluator = currentSession.copyWith(ValueKind.NUMERIC)
                val composite = baseNode as CompositeNode
                order = composite.childCount
                for (child in composite.getChildList()) {
                    val resolved: List<TreeNode>?
                    try {
                        resolved = evaluator.resolveChildren(child)
                    } catch (e: CalcException) {
                        branches = null
                        return null
                    }
                    val calcs = ArrayList<EvalState>()
                    for (node in resolved!!) {
                        val nodeRules = ExpressionSimplifier2.CellRules
                        if (!nodeRules.isNumber(node)) {
                            branches = null
                            return null
                        }
                        val pair = NodePair2(
                            nodeRules.removeLeadingOperator(node),
                            nodeRules.stripTrailingOperator(node)
                        )
                        val hasSymbol = nodeRules.hasSymbol(pair.first, label!!)
                        if (!hasSymbol) {
                            branches = null
                            return null
                        }
                        calcs.add(buildCalc(pair.second, variable))
                    }
                    branches!!.add(Snapshot(child, calcs))
                }
                valid2 = false
                computeResults()
            } else {
                val node = baseNode
                val calcs = ArrayList<EvalState>()
                val count = rules.listSize(items)
                for (index in 0 until count) {
                    val found = findNode(
                        index, false, false
                    ) ?: return null
                    if (rules.isOperatorList(found)) return null
                    val value = rules.unwrapResult(evaluateSilently(found)) ?: continue
                    if (!rules.isNumber(value)) return null
                    val left = rules.removeLeadingOperator(value)
                    val hasSymbol = rules.hasSymbol(left, label!!)
                    if (!hasSymbol) return null
                    val eval = rules.stripTrailingOperator(value)

                    val supports = state2!!.supports(eval)

                    // Right sides that state2 does not support are skipped; only an empty calcs
                    // list rejects the node.
                    if (supports) calcs.add(buildCalc(eval, variable))
                }
                if (calcs.size == 0) return null
                branches = ArrayList()
                branches!!.add(Snapshot(node, calcs))
                valid2 = false
            }
            return null
        }
        if (!isFunctionNode) return null
        variable = argCount[0] as String
        val lower = rules.removeLeadingOperator(baseNode)
        lowerNode = rules.unwrapResult(evaluateSilently(lower))
        if (lowerNode == null) return null
        chartType = rules.findFirstOperator(baseNode)
        val upper = rules.stripTrailingOperator(baseNode)
        upperNode = rules.unwrapResult(evaluateSilently(upper))
        if (upperNode == null) return null
        // The lower side goes first, because createSample reads the upper side at index 1.
        branches = ArrayList()
        branches!!.add(buildNode(lower, lowerNode!!, variable!!))
        branches!!.add(buildNode(upper, upperNode!!, variable!!))
        // If collectValidPoints turns sampling off, buildPoints computes fixed points instead.
        collectValidPoints()
        if (!valid2) buildPoints()
        return null
    }

    /**
     * Fails when branches are missing or state2 cannot handle a branch expression. It then samples
     * over an infinite range, which ends only through the extendSamples cap or a failed sample. A
     * null sample list passes, and any coordinate whose magnitude reaches PlotBounds.scaleFactor
     * fails.
     */
    override fun computeFlag(): Boolean {
        val allBranches = branches ?: return false
        val iterator = allBranches.iterator()
        while (iterator.hasNext()) {
            val branch = iterator.next()
            val branchItems = branch.items
            for (item in branchItems) {
                val expression = item.expression
                if (!state2!!.supports(expression)) return false
            }
        }
        val samples = getSamples(
            Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY
        ) ?: return true
        for (point in samples) {
            if (abs(point.x) >= PlotBounds.scaleFactor || abs(point.y) >= PlotBounds.scaleFactor) return false
        }
        return true
    }

    fun buildArgumentPairs(): List<Point2>? = results

    /**
     * For each subtraction item, evaluates the right side as x, using evaluateNumeric for
     * constants and resolveChildren otherwise, and evaluates upperNode for y. Points with a NaN or
     * infinite coordinate, and items that throw CalcException, are skipped.
     */
    fun buildPoints() {
        val rules = ExpressionSimplifier2.CellRules
        val evaluator = currentSession
        results = ArrayList()
        val items = baseNode.children
        if (rules.listSize(items) == 0) return
        if (chartType != ActionType2.EQUALS) return
        ensureState()
        for (item in items!!) {
            if (!rules.isSubtraction(item)) continue
            val right = rules.stripTrailingOperator(item)
            try {
                val value = if (Evaluator2.Literals.isConstant(right)) evaluator.evaluateNumeric(right)
                else rules.unwrapResult(evaluator.resolveChildren(right))!!
                val point = Point2()
                point.x = state2!!.evaluateToDouble(value)
                // Binding precedes the y evaluation, so upperNode is evaluated with variable set
                // to x.
                state2!!.setVariable(variable!!, point.x)
                point.y = state2!!.evaluateToDouble(upperNode!!)
                if (point.x.isNaN()) continue
                if (point.x.isInfinite()) continue
                if (point.y.isNaN()) continue
                if (point.y.isInfinite()) continue
                results!!.add(point)
            } catch (e: CalcException) {
                continue
            }
        }
    }

    companion object
}
