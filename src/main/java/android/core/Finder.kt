package android.core

import java.math.BigDecimal

/**
 * Algebra of solution sets of inequalities: an [ExprState] holds disjoint intervals
 * ([IntervalExpression]); an infinite bound is the infinity node, a number bound keeps its value.
 */
class Finder(private val engine: Builder) {

    /** The whole real line. */
    fun initialState(): ExprState {
        val state = ExprState()
        state.tokens.add(bounded(false, null, null, false))
        return state
    }

    /** The whole real line: nothing is known to be excluded. */
    fun unknown(): ExprState {
        return initialState()
    }

    /** The empty set: every value is excluded. */
    fun trueResult(): ExprState {
        return ExprState()
    }

    /** The interval of the whole real line. */
    fun interval(): IntervalExpression {
        return bounded(false, null, null, false)
    }

    /**
     * The set made of [nodes]: an interval node stands for itself, a number for the single point.
     * `null` when a node is neither.
     */
    fun fromList(nodes: List<Node>): ExprState? {
        val state = ExprState()
        for (node in nodes) {
            if (node is IntervalExpression) {
                state.tokens.add(node.copy(true) as IntervalExpression)
            } else if (CellRules.isNumber(node)) {
                state.tokens.add(bounded(true, node.copy(true), node.copy(true), true))
            } else {
                return null
            }
        }
        return simplifyState(state)
    }

    /** The set of the single points [points], or `null` when one of them is no number. */
    fun combine(points: List<Node>?): ExprState? {
        if (points == null) {
            return null
        }
        return fromList(points)
    }

    /** The complement of [state] in the real line, or `null` when a bound cannot be compared. */
    fun copyOf(state: ExprState?): ExprState? {
        val sorted = simplifyState(state) ?: return null
        val result = ExprState()
        var lower: Node? = null
        var lowerClosed = false
        var open = true
        for (interval in sorted.tokens) {
            val start = lowerOf(interval)
            if (start != null) {
                val piece = bounded(lowerClosed, lower?.copy(true), start.copy(true), !interval.isLowerClosed())
                val empty = isEmpty(piece) ?: return null
                if (!empty) result.tokens.add(piece)
            }
            val end = upperOf(interval)
            if (end == null) {
                open = false
                break
            }
            lower = end
            lowerClosed = !interval.isUpperClosed()
        }
        if (open) {
            result.tokens.add(bounded(lowerClosed, lower?.copy(true), null, false))
        }
        return result
    }

    /** The intersection of two sets. */
    fun merge(first: ExprState?, second: ExprState?): ExprState? {
        return combine(first, second)
    }

    /** The set in its final form: intervals sorted and joined. */
    fun finish(state: ExprState?): ExprState? {
        return simplifyState(state)
    }

    /** The set in its simplest form: intervals sorted and joined. */
    fun simplifyResult(state: ExprState?): ExprState? {
        return simplifyState(state)
    }

    /**
     * The set as one node: its interval when it has one, the intervals side by side when it has
     * several, `null` when it is empty.
     */
    fun toNode(state: ExprState?, variable: String?): Node? {
        val list = extract(simplifyState(state), variable) ?: return null
        if (list.isEmpty()) {
            return null
        }
        if (list.size == 1) {
            return list[0]
        }
        val group = CompositeNode()
        for (node in list) {
            group.addChild(node)
        }
        return group
    }

    /** The intersection of two sets, or `null` when a bound cannot be compared. */
    fun combine(first: ExprState?, second: ExprState?): ExprState? {
        if (first == null || second == null) {
            return null
        }
        val result = ExprState()
        for (a in first.tokens) {
            for (b in second.tokens) {
                val lower = maxLower(a, b) ?: return null
                val upper = minUpper(a, b) ?: return null
                val interval = bounded(lower.second, lower.first, upper.first, upper.second)
                val empty = isEmpty(interval) ?: return null
                if (!empty) {
                    result.tokens.add(interval)
                }
            }
        }
        return simplifyState(result)
    }

    /**
     * The values of [variable] that satisfy every relation (equation or inequality) among [statements], as one
     * node (see [toNode]); `null` when none of them is a relation.
     */
    fun find(statements: List<Node>?, variable: String?): Node? {
        if (statements == null || variable == null) {
            return null
        }
        val rules = RuleEvaluator(engine)
        var state: ExprState? = initialState()
        var found = false
        for (statement in statements) {
            val relation = relationOf(statement) ?: continue
            val sides = InequalitySides(CellRules.leftSide(statement), relation, CellRules.rightSide(statement))
            state = combine(state, rules.resolvePhrase(sides, variable)) ?: return null
            found = true
        }
        return if (found) toNode(state, variable) else null
    }

    // The relation of the equation or inequality [statement], the equals signs read as [Flag.EQUAL].
    private fun relationOf(statement: Node): Flag? {
        if (!CellRules.isEquation(statement)) {
            return null
        }
        val chain = CellRules.unwrap(statement) as ExpressionChain
        for (i in 0 until chain.operatorCount()) {
            when (val op = chain.getOperator(i)) {
                Flag.EQUAL, Flag.EQUALS, Flag.EQUALS_SIGN -> return Flag.EQUAL
                Flag.LESS, Flag.GREATER, Flag.LESS_OR_EQUAL, Flag.GREATER_OR_EQUAL -> return op
                else -> {}
            }
        }
        return null
    }

    /** Whether every bound of the set is a number or infinite. */
    fun isValid(state: ExprState?): Boolean {
        if (state == null) {
            return false
        }
        for (interval in state.tokens) {
            if (lowerOf(interval) != null && valueOf(lowerOf(interval)) == null) return false
            if (upperOf(interval) != null && valueOf(upperOf(interval)) == null) return false
            interval.setLowerValue(valueOf(lowerOf(interval)))
            interval.setUpperValue(valueOf(upperOf(interval)))
        }
        return true
    }

    /**
     * Whether [value] lies in [interval] (its closed bounds counted when [inclusive], else strictly
     * inside); `null` when it cannot be compared.
     */
    fun contains(interval: IntervalExpression, value: Node?, inclusive: Boolean): Boolean? {
        val x = valueOf(value) ?: return null
        val lowerNode = lowerOf(interval)
        if (lowerNode != null) {
            val lower = valueOf(lowerNode) ?: return null
            val order = x.compareTo(lower)
            if (order < 0 || (order == 0 && (!inclusive || !interval.isLowerClosed()))) return false
        }
        val upperNode = upperOf(interval)
        if (upperNode != null) {
            val upper = valueOf(upperNode) ?: return null
            val order = x.compareTo(upper)
            if (order > 0 || (order == 0 && (!inclusive || !interval.isUpperClosed()))) return false
        }
        return true
    }

    /** Whether the number [value] lies in [interval] (see the node form of [contains]). */
    fun contains(interval: IntervalExpression, value: BigDecimal?, inclusive: Boolean): Boolean? {
        if (value == null) return null
        return contains(interval, CellRules.createNumber(value), inclusive)
    }

    /** The set with its intervals sorted and overlapping or touching ones joined. */
    fun simplifyState(state: ExprState?): ExprState? {
        if (state == null) {
            return null
        }
        val sorted = ArrayList<IntervalExpression>()
        for (interval in state.tokens) {
            val empty = isEmpty(interval) ?: return null
            if (!empty) sorted.add(interval)
        }
        var failed = false
        sorted.sortWith { a, b ->
            val order = compareLower(a, b)
            if (order == null) {
                failed = true
                0
            } else {
                order
            }
        }
        if (failed) {
            return null
        }
        val result = ExprState()
        for (interval in sorted) {
            val last = result.tokens.lastOrNull()
            if (last == null) {
                result.tokens.add(interval)
                continue
            }
            val joins = touches(last, interval) ?: return null
            if (!joins) {
                result.tokens.add(interval)
                continue
            }
            val upper = maxUpper(last, interval) ?: return null
            result.tokens[result.tokens.size - 1] =
                bounded(last.isLowerClosed(), lowerOf(last), upper.first, upper.second)
        }
        return result
    }

    /** The set written as a list of interval nodes, or `null` for no set. */
    fun extract(state: ExprState?, variable: String?): MutableList<Node>? {
        if (state == null) {
            return null
        }
        val list: MutableList<Node> = ArrayList()
        for (interval in state.tokens) {
            list.add(interval.copy(true))
        }
        return list
    }

    /** The set with its single points kept apart from the intervals (points first). */
    fun fromState(state: ExprState?): ExprState? {
        if (state == null) {
            return null
        }
        val result = ExprState()
        for (interval in state.tokens) {
            if (isPoint(interval)) result.tokens.add(interval)
        }
        for (interval in state.tokens) {
            if (!isPoint(interval)) result.tokens.add(interval)
        }
        return result
    }

    /**
     * The intervals of [state] repeated every [period] inside [start]..[end], or `null` when a bound
     * is no number.
     */
    fun applyPeriod(state: ExprState, period: Node, start: Node, end: Node): ExprState? {
        val step = valueOf(period) ?: return null
        val from = valueOf(start) ?: return null
        val to = valueOf(end) ?: return null
        if (step.signum() <= 0) return null
        val result = ExprState()
        for (interval in state.tokens) {
            val lower = valueOf(lowerOf(interval) ?: return null) ?: return null
            val upper = valueOf(upperOf(interval) ?: return null) ?: return null
            var shift = (from.subtract(upper)).divide(step, 0, java.math.RoundingMode.CEILING).multiply(step)
            while (lower.add(shift) <= to) {
                result.tokens.add(
                    bounded(
                        interval.isLowerClosed(), CellRules.createNumber(lower.add(shift)),
                        CellRules.createNumber(upper.add(shift)), interval.isUpperClosed()
                    )
                )
                shift = shift.add(step)
            }
        }
        return simplifyState(result)
    }

    /** Joins the intervals of a periodic set again after a change of its period. */
    fun adjustPeriod(state: ExprState) {
        val simplified = simplifyState(state) ?: return
        state.tokens.clear()
        state.tokens.addAll(simplified.tokens)
    }

    /** Replaces the nodes of a solution list by detached copies. */
    fun commitList(list: MutableList<Node>?) {
        if (list == null) {
            return
        }
        for (index in list.indices) {
            list[index] = list[index].copy(true)
        }
    }

    // Whether an interval is a single point [a, a].
    private fun isPoint(interval: IntervalExpression): Boolean {
        val lower = valueOf(lowerOf(interval)) ?: return false
        val upper = valueOf(upperOf(interval)) ?: return false
        return lower.compareTo(upper) == 0
    }

    // A bound of [interval] as the sets compare it: null for an infinite one.
    private fun lowerOf(interval: IntervalExpression): Node? = finite(interval.getLowerBound())

    private fun upperOf(interval: IntervalExpression): Node? = finite(interval.getUpperBound())

    private fun finite(node: Node?): Node? =
        if (node == null || CellRules.isVariableOperator(node) || CellRules.isFractionGroup(node)) null else node

    // An interval as the solver reads it: a missing bound written as infinity, the values of number bounds kept.
    private fun bounded(lowerClosed: Boolean, lower: Node?, upper: Node?, upperClosed: Boolean): IntervalExpression {
        val interval = IntervalExpression(lowerClosed, lower ?: engine.negativeInfinity(), upper ?: engine.positiveInfinity(), upperClosed)
        interval.setLowerValue(valueOf(lower))
        interval.setUpperValue(valueOf(upper))
        return interval
    }

    // The number a bound stands for; null when it is not a number.
    private fun valueOf(node: Node?): BigDecimal? {
        if (node == null || !CellRules.isNumber(node)) {
            return null
        }
        return CellRules.getBigDecimal(node)
    }

    // Compares two lower bounds (a missing one is minus infinity; an open bound lies after a closed one).
    private fun compareLower(a: IntervalExpression, b: IntervalExpression): Int? {
        val an = lowerOf(a)
        val bn = lowerOf(b)
        if (an == null || bn == null) {
            return if (an == null && bn == null) 0 else if (an == null) -1 else 1
        }
        val order = (valueOf(an) ?: return null).compareTo(valueOf(bn) ?: return null)
        if (order != 0) return order
        return if (a.isLowerClosed() == b.isLowerClosed()) 0 else if (a.isLowerClosed()) -1 else 1
    }

    // Compares two upper bounds (a missing one is plus infinity; an open bound lies before a closed one).
    private fun compareUpper(a: IntervalExpression, b: IntervalExpression): Int? {
        val an = upperOf(a)
        val bn = upperOf(b)
        if (an == null || bn == null) {
            return if (an == null && bn == null) 0 else if (an == null) 1 else -1
        }
        val order = (valueOf(an) ?: return null).compareTo(valueOf(bn) ?: return null)
        if (order != 0) return order
        return if (a.isUpperClosed() == b.isUpperClosed()) 0 else if (a.isUpperClosed()) 1 else -1
    }

    private fun maxLower(a: IntervalExpression, b: IntervalExpression): Pair<Node?, Boolean>? {
        val order = compareLower(a, b) ?: return null
        val pick = if (order >= 0) a else b
        return Pair(lowerOf(pick)?.copy(true), pick.isLowerClosed())
    }

    private fun minUpper(a: IntervalExpression, b: IntervalExpression): Pair<Node?, Boolean>? {
        val order = compareUpper(a, b) ?: return null
        val pick = if (order <= 0) a else b
        return Pair(upperOf(pick)?.copy(true), pick.isUpperClosed())
    }

    private fun maxUpper(a: IntervalExpression, b: IntervalExpression): Pair<Node?, Boolean>? {
        val order = compareUpper(a, b) ?: return null
        val pick = if (order >= 0) a else b
        return Pair(upperOf(pick), pick.isUpperClosed())
    }

    // Whether an interval holds no point; null when its bounds cannot be compared.
    private fun isEmpty(interval: IntervalExpression): Boolean? {
        val lowerNode = lowerOf(interval) ?: return false
        val upperNode = upperOf(interval) ?: return false
        val order = (valueOf(lowerNode) ?: return null).compareTo(valueOf(upperNode) ?: return null)
        return order > 0 || (order == 0 && !(interval.isLowerClosed() && interval.isUpperClosed()))
    }

    // Whether [next] (sorted after [last]) overlaps or touches [last] so that they join into one.
    private fun touches(last: IntervalExpression, next: IntervalExpression): Boolean? {
        val upperNode = upperOf(last) ?: return true
        val lowerNode = lowerOf(next) ?: return true
        val order = (valueOf(upperNode) ?: return null).compareTo(valueOf(lowerNode) ?: return null)
        return order > 0 || (order == 0 && (last.isUpperClosed() || next.isLowerClosed()))
    }
}
