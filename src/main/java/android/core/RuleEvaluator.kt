package android.core

import java.math.BigDecimal

class RuleEvaluator(source: Builder) {
    val engine: Builder

    @JvmField
    var relaxed: Boolean = false

    init {
        this.engine = source.create()
        this.engine.setFlag(false)
        this.engine.setLenient(false)

        val mode = DisplayMode.DEFAULT
        this.engine.setMode(mode)
        this.engine.setListener(mode)
    }

    /**
     * Parses a query expression from a nested list of symbols into an extracted engine state.
     *
     * Each list element defines an alternative segment. The method verifies input validity,
     * merges segments into an intermediate evaluation state, and extracts a normalized result.
     * An empty state yields a singleton list containing the undefined node.
     */
    fun parseQuery(list: List<List<Node>>): kotlin.collections.MutableList<Node>? {
        val variables: kotlin.collections.MutableList<String>? = CellRules.gatherAll(list, false)

        if (variables!!.size > 1) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        val finder = Finder(this.engine)
        var state: ExprState? = finder.initialState()


        for (group in list) {
            for (node in group) {
                if (!CellRules.isLiteral(node) && !CellRules.isConstantNode(node)) {
                    throw CalcException(ErrorCode.NOT_NUMERIC)
                }
            }

            val groupState: ExprState? = finder.fromList(group)
            if ((groupState == null)) {
                throw CalcException(ErrorCode.INVALID_EXPRESSION)
            }

            state = finder.combine(state, groupState)

            if ((state == null)) {
                throw CalcException(ErrorCode.INVALID_EXPRESSION)
            }
        }

        if (state!!.isTokensEmpty()) {
            if (variables.size != 0) {
                throw CalcException(ErrorCode.NO_SOLUTION)
            }
            return CellRules.singletonList(CellRules.undefinedNode())
        }

        return finder.extract(state, variables.get(0))
    }

    /**
     * Filters the intervals of [state] against the relation of the inequality.
     *
     * Each interval is kept when the sign of [expression] inside it matches [relation];
     * otherwise only the endpoints that satisfy the relation are kept as single points.
     * Returns `null` when any check cannot be evaluated.
     */
    fun applyRules(expression: Node?, variable: String?, relation: Flag?, state: ExprState?): ExprState? {
        val result = ExprState()
        val builder = this.engine
        if (!Finder(builder).isValid(state)) {
            return null
        }

        for (interval in state!!.tokens) {
            val lowerIncluded: Boolean
            if (interval.isLowerIncluded()) {
                val lower = interval.getLower()!!
                val bound = checkBound(expression, relation, variable, lower)
                if (bound == null) {
                    return null
                }
                if (bound) {
                    lowerIncluded = true
                } else {
                    lowerIncluded = false
                }
            } else {
                lowerIncluded = false
            }

            val upperIncluded: Boolean
            if (interval.isUpperIncluded()) {
                val upper = interval.getUpper()!!
                val bound = checkBound(expression, relation, variable, upper)
                if (bound == null) {
                    return null
                }
                if (bound) {
                    upperIncluded = true
                } else {
                    upperIncluded = false
                }
            } else {
                upperIncluded = false
            }

            val greaterOrEqual = Flag.GREATER_OR_EQUAL
            val sign = checkTerm(
                expression, variable, interval,
                relation == greaterOrEqual || relation == Flag.LESS_OR_EQUAL
            )
            if (sign != null) {
                if (sign == (relation == Flag.GREATER || relation == greaterOrEqual)) {
                    interval.setLowerIncluded(lowerIncluded)
                    interval.setUpperIncluded(upperIncluded)
                    result.tokens.add(interval)
                    continue
                }
                if (lowerIncluded) {
                    val lower = interval.getLower()!!
                    val start = lower.copy()
                    val sameLower = interval.getLower()!!
                    val end = sameLower.copy()
                    val point = IntervalExpression(true, start, end, true)
                    result.tokens.add(point)
                }
                if (upperIncluded) {
                    val upper = interval.getUpper()!!
                    val start = upper.copy()
                    val sameUpper = interval.getUpper()!!
                    val end = sameUpper.copy()
                    val point = IntervalExpression(true, start, end, true)
                    result.tokens.add(point)
                }
                continue
            }
            return null
        }

        if (result.tokens.size > 0) {
            result.inheritFrom(state)
        }
        return result
    }

    /**
     * Splits the intervals of [state] at the given solution points.
     *
     * For periodic solution sets the solutions are first shifted into one period and the
     * period of the state is checked or applied. Returns `null` when the solutions cannot
     * be evaluated or the periods do not match.
     */
    fun resolveSteps(state: ExprState, solutions: List<Node>, variable: String?): ExprState? {
        var expanded: List<Node?>? = solutions
        if (solutions.size == 1 && CellRules.isAnyValue(solutions.get(0))) {
            return state
        }

        if (CellRules.hasInvalidSolution(solutions)) {
            return null
        }

        var period: Node? = null
        var start: Node? = null
        var end: Node? = null
        if (Builder.isPeriodicSet(solutions)) {
            try {
                period = SimplifyEngine.findPeriod(this.engine, solutions)
                if (period == null) {
                    return null
                }
                start = SimplifyEngine.periodBound(this.engine, period, CellRules.zeroNode())
                end = SimplifyEngine.periodBound(this.engine, period, CellRules.upperNode())
                expanded = expandRange(solutions, start, end, variable)
                if (expanded == null) {
                    throw CalcException(ErrorCode.INVALID_EXPRESSION)
                }
            } catch (e: CalcException) {
                return null
            }
        }

        val unique = CellRules.uniqueSolutions(expanded)!!
        val points: kotlin.collections.MutableList<Node?> = unique.toMutableList()
        val values = sortByValue(points)
        if (values == null) {
            return null
        }

        val finder = Finder(this.engine)
        var result: ExprState = state.duplicate()
        if (period != null && state.period != null) {
            val statePeriod = state.period!!
            val exact = MatchMode.EXACT
            if (!period.isEqualTo(statePeriod, exact)) {
                val ownPeriod = state.period!!
                if (!period.isEqualTo(this.engine.multiply(ownPeriod, CellRules.factorNode()), exact)) {
                    return null
                }
                finder.adjustPeriod(result)
            }
        } else if (period != null && state.period == null) {
            val applied = finder.applyPeriod(result, period, start!!, end!!)
            if (applied == null) {
                return null
            }
            result = applied
        }

        var size = result.tokens.size
        val count = values.size
        var i = 0
        while (i < size) {
            val interval = result.tokens.get(i)
            var j = 0
            while (j < count) {
                val inside = finder.contains(interval, values.get(j), false)
                if (inside == null) {
                    return null
                }
                if (!inside) {
                    j++
                    continue
                }
                result.tokens.removeAt(i)
                val tokens = result.tokens
                val lowerIncluded = interval.isLowerIncluded()
                val lower = interval.lower!!
                val point = points.get(j)!!.copy()
                tokens.add(i, IntervalExpression(lowerIncluded, lower, point, true))
                val tokensAfter = result.tokens
                val nextPoint = points.get(j)!!.copy()
                val upper = interval.upper!!
                size++
                val upperIncluded = interval.isUpperIncluded()
                tokensAfter.add(i + 1, IntervalExpression(true, nextPoint, upper, upperIncluded))
                break
            }
            i++
        }
        return result
    }

    /**
     * Resolves a symbolic interval or comparison phrase into an expression state.
     *
     * If [variable] is `null`, the relation is evaluated numerically: when the comparison
     * with zero holds, the initial state is returned, otherwise an empty state.
     *
     * If [variable] is provided, the expression is transformed (optionally simplified),
     * the equation is solved for the variable, the intervals are split at the solutions,
     * filtered against the relation and simplified before being returned.
     */
    fun resolvePhrase(sides: InequalitySides, variable: String?, expression: Node? = null): ExprState {
        val simplifier: SimplifyEngine = SimplifyEngine(this.engine)
        val finder = Finder(this.engine)
        val titles: TitleStrings = TitleStrings(this.engine)

        val difference: Node? = this.engine.combine(sides.left, sides.right)


        if ((variable == null)) {
            val value: Node?
            try {
                value = this.engine.evaluate(difference, true)
            } catch (e: CalcException) {
                throw CalcException(ErrorCode.INVALID_EXPRESSION)
            }

            if (!CellRules.isNumber(value)) {
                throw CalcException(ErrorCode.INVALID_EXPRESSION)
            }

            val math = DecimalMath.helper

            if (math.compareWith(
                    CellRules.getBigDecimal(value),
                    sides.relation, BigDecimal.ZERO
                )
            ) {
                return finder.initialState()
            }

            return ExprState()
        }


        var target: Node? = difference

        if ((expression != null)) {
            titles.setSimplifyResult(true)
            titles.setFoldMode(true)
            target = titles.transformExpression(expression)
        }

        val state: ExprState? = simplifier.evaluate(target, variable)

        if ((state == null)) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        val solver: EquationSolver = EquationSolver(null, this.engine)
        solver.setSkipCheck(true)
        val equation: NodePair2 = NodePair2(difference!!.copy(), CellRules.zeroNode())

        var solutions: kotlin.collections.MutableList<Node>? = null
        try {
            solutions = solver.solveForVariable(equation, variable)
        } catch (e: CalcException) {
            if (e.getError() !== ErrorCode.NO_SOLUTION) {
                throw e
            }

            solutions = ArrayList()
        }

        val splitState: ExprState? = resolveSteps(state, solutions!!, variable)

        if ((splitState == null)) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        val filtered: ExprState? = applyRules(difference, variable, sides.relation, splitState)

        if ((filtered == null)) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        val simplified: ExprState? = finder.simplifyState(filtered)

        if ((simplified == null)) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        return simplified
    }

    /**
     * Checks whether an interval endpoint satisfies the relation.
     *
     * Endpoints that are variable operators or fraction groups are rejected. Otherwise the
     * expression is evaluated at the endpoint; a single numeric result is compared with
     * zero according to [relation]. Returns `false` when evaluation fails and `null` when
     * the result is not a single number.
     */
    fun checkBound(expression: Node?, relation: Flag?, variable: String?, bound: Node?): Boolean? {
        if (CellRules.isVariableOperator(bound) || CellRules.isFractionGroup(bound)) {
            return false
        }


        try {
            val builder: Builder = this.engine.create(EvalMode.NUMERIC)
            val list: kotlin.collections.MutableList<Node?>? = builder.evaluateNode(expression, variable, bound)

            if (list != null && list.size == 1 && CellRules.isNumber(list.get(0))) {
                return DecimalMath.helper.compareWith(
                    CellRules.getBigDecimal(list.get(0)), relation!!,
                    BigDecimal.ZERO
                )
            }
        } catch (_: CalcException) {
            return false
        }

        return null
    }

    /**
     * Evaluates the expression at a point inside [interval] and reports whether the result
     * is positive, or non-negative when [inclusive] is set.
     *
     * Returns `null` if the expression could not be evaluated to a number.
     */
    fun checkTerm(expression: Node?, variable: String?, interval: IntervalExpression?, inclusive: Boolean): Boolean? {
        val lower = interval!!.getLowerValue()
        val upper = interval.getUpperValue()

        val point: BigDecimal?

        if (lower == null) {
            point = if (upper == null) BigDecimal.ZERO else upper.subtract(BigDecimal.ONE)
        } else if (upper == null) {
            point = lower.add(BigDecimal.ONE)
        } else {
            point = lower.add(upper).divide(DecimalMath.two())
        }

        val builder: Builder = this.engine.create(EvalMode.NUMERIC)
        builder.setLenientMode(true)

        val wasStrict = builder.isStrict()
        var value: Node? = null
        try {
            builder.setStrict(false)

            value = CellRules.resolveNode(
                builder.evaluateNode(expression, variable, CellRules.wrapNumber(point))
            )
        } catch (e: CalcException) {
            return null
        } finally {
            builder.setStrict(wasStrict)
        }

        if ((value == null)) {
            return null
        }

        if (!CellRules.isNumber(value)) {
            return null
        }

        if (inclusive) {
            return CellRules.getBigDecimal(value).compareTo(BigDecimal.ZERO) >= 0
        } else {
            return CellRules.getBigDecimal(value).compareTo(BigDecimal.ZERO) > 0
        }
    }

    /**
     * Resolves and returns all value nodes associated with a quantity defined by an inequality expression pair.
     *
     * This method determines which symbolic variable (if any) appears in the expression,
     * extracts all admissible value nodes that satisfy the constraint, and returns them
     * as a list.
     *
     * If more than one variable appears, an exception is thrown. If no values are found,
     * the undefined node is added to the result.
     */
    fun lookupValues(sides: InequalitySides, expression: Node?): kotlin.collections.MutableList<Node>? {
        val difference = this.engine.combine(sides.left, sides.right)

        val variables = CellRules.gather(difference, false)

        if (variables!!.size > 1) {
            throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }

        var variable: String? = null

        if (variables.size == 1) {
            variable = variables.get(0) as String
        }

        if ((variable == null) && (expression != null)) {
            val expressionVariables = CellRules.gather(expression, false)

            if (expressionVariables!!.size == 1) {
                variable = expressionVariables.get(0) as String
            }
        }

        val state = resolvePhrase(sides, variable, expression)

        val finder = Finder(this.engine)

        val values = finder.extract(if (this.relaxed) finder.fromState(state) else state, variable)

        commit(values)

        if (values!!.size == 0) {
            val count = if (expression == null) variables.size else CellRules.gather(expression, false)!!.size

            if ((count != 0) && this.engine.getSettings()!!.getSource().getSupported().size <= 0) {
                throw CalcException(ErrorCode.NO_SOLUTION)
            }

            values.add(CellRules.undefinedNode())
        }

        return values
    }

    /**
     * Sorts a list of symbolic value nodes in ascending order based on their evaluated numeric value.
     *
     * Each node in [list] is evaluated and mapped to a [BigDecimal] representation
     * for comparison. If any non-numeric value is encountered, `null` is returned.
     *
     * @return a list of numeric values aligned with the sorted order, or `null` if invalid input
     */
    fun sortByValue(list: kotlin.collections.MutableList<Node?>): kotlin.collections.MutableList<BigDecimal?>? {
        val values: kotlin.collections.MutableList<BigDecimal?> =
            ArrayList<BigDecimal?>()

        for (node in list) {
            val evaluated = this.engine.evaluate(node, true)

            if (!CellRules.isNumber(evaluated)) {
                return null
            }

            values.add(CellRules.getBigDecimal(evaluated))
        }

        val size = list.size

        for (i in 1..<size) {
            for (j in 0..<i) {
                if (values.get(i)!!.compareTo(values.get(j)) < 0) {
                    val decimal = values.get(i)
                    values.removeAt(i)
                    values.add(j, decimal)

                    val node = list.get(i)
                    list.removeAt(i)
                    list.add(j, node)

                    break
                }
            }
        }

        return values
    }

    /**
     * Shifts each value node lying outside the range between [start] and [end] by the
     * length of that range and rebuilds it as an assignment to [variable].
     *
     * Returns `null` if any bound or value does not evaluate to a number.
     */
    fun expandRange(
        list: List<Node?>,
        start: Node?,
        end: Node?,
        variable: String?
    ): kotlin.collections.MutableList<Node?>? {
        val startValue = this.engine.evaluate(start, true)

        if (!CellRules.isNumber(startValue)) {
            return null
        }

        val lower = CellRules.getBigDecimal(startValue)

        val endValue = this.engine.evaluate(end, true)

        if (!CellRules.isNumber(endValue)) {
            return null
        }

        val upper = CellRules.getBigDecimal(endValue)

        val length = this.engine.combine(end!!, start!!)

        val result = ArrayList<Node?>()

        for (node in list) {
            var copy = this.engine.copyNode(node!!)
            val value = CellRules.extractValue(copy)
            val evaluated = this.engine.evaluate(value, true)

            if (!CellRules.isNumber(evaluated)) {
                return null
            }

            val decimal = CellRules.getBigDecimal(evaluated)

            if (decimal.compareTo(lower) < 0) {
                copy = CellRules.makeAssignment(variable, this.engine.add(value!!, length))
            } else if (decimal.compareTo(upper) > 0) {
                copy = CellRules.makeAssignment(variable, this.engine.combine(value!!, length))
            }

            result.add(copy)
        }

        return result
    }

    fun commit(list: kotlin.collections.MutableList<Node>?) {
        val finder = Finder(this.engine)

        finder.commitList(list)
    }

    /**
     * Sets whether the resolved state is passed through [Finder.fromState] before extraction.
     *
     * @param z the relaxed state
     */
    fun setRelaxed(z: Boolean) {
        this.relaxed = z
    }

    companion object {
        @JvmStatic
        val defaultRange = InequalitySides(
            CellRules.emptyNode(),
            Flag.EQUAL,
            CellRules.emptyNode()
        )

        @JvmStatic
        val fallbackRange = InequalitySides(
            CellRules.emptyNode(),
            Flag.EQUAL,
            CellRules.undefinedNode()
        )
    }
}
