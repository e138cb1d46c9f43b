package android.core

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Evaluates nodes in a session's engine and writes the results in the session's number base,
 * representation ([Policy]), display filter, fraction form ([Sort]) and angle unit.
 *
 * Rules use it to read the values their pattern matched as decimals.
 */
class Evaluator(
    session: Builder,
    @JvmField var base: NumberBase?,
    @JvmField var policy: Policy?,
    @JvmField var filter: EvalFlags?,
    @JvmField var sort: Sort?,
    @JvmField var level: AngleUnit?,
) {
    /** The engine the nodes are evaluated in. */
    @JvmField
    val context: Builder = session

    /** Whether results are simplified before they are written. */
    @JvmField
    var simplify = false

    private var approximate = false
    private var strict = false
    private var depth = 0
    private var formatter: NumberFormatter? = null
    private var extras: NumberFormatter? = null
    private var owner: SessionController? = null

    /** An evaluator with the settings of [controller]. */
    constructor(controller: SessionController) : this(
        controller.getConfig(),
        controller.getConnectionState(),
        controller.getDisplayMode(),
        controller.getFlavor(),
        null,
        controller.getRotation()
    ) {
        owner = controller
    }

    /** An evaluator over [context] with default settings. */
    constructor(context: Builder) : this(context, null, null, null, null, null)

    fun getContext(): Builder {
        return context
    }

    fun setPolicy(policy: Policy?) {
        this.policy = policy
    }

    /** Sets the number base the results are written in. */
    fun setRules(base: NumberBase?) {
        this.base = base
    }

    /** Sets the representation ([Policy]) of the results. */
    fun setAlignment(policy: Policy?) {
        this.policy = policy
    }

    /** Sets the display filter of the results. */
    fun setStage(filter: EvalFlags?) {
        this.filter = filter
    }

    fun setFlags(filter: EvalFlags?) {
        this.filter = filter
    }

    fun setDepth(depth: Int) {
        this.depth = depth
    }

    fun setContext(controller: SessionController?) {
        this.owner = controller
    }

    fun setApproximate(approximate: Boolean) {
        this.approximate = approximate
    }

    fun setStrict(strict: Boolean) {
        this.strict = strict
    }

    fun setFormatter(formatter: NumberFormatter?) {
        this.formatter = formatter
    }

    fun applyExtras(extras: NumberFormatter?) {
        this.extras = extras
    }

    /** The value of [node] in the form of this evaluator. */
    fun evaluate(node: Node): Node {
        return resolve(node)
    }

    /**
     * Evaluates [node]: a number stays as it is; an expression the engine can compute to a real
     * number becomes that number; anything else is returned as a copy.
     */
    fun resolve(node: Node): Node {
        if (CellRules.isNumber(node)) {
            return node.copy(true)
        }
        if (CellRules.isRationalNumber(node)) {
            return context.divide(CellRules.numeratorOf(node), CellRules.denominatorOf(node)).copy(true)
        }
        if (CellRules.isMixed(node) && node.getChildCount() == 3 && (0 until 3).all { CellRules.isNumber(node.getChildAt(it)) }) {
            val part = context.divide(node.getChildAt(1), node.getChildAt(2))
            val whole = node.getChildAt(0)
            return (if (CellRules.isNegative(whole)) context.subtract(whole, part) else context.add(whole, part)).copy(true)
        }
        val value = numericValue(node) ?: return node.copy(true)
        return CellRules.createNumber(value)
    }

    fun resolveNode(node: Node?): Node? {
        return if (node == null) null else resolve(node)
    }

    /** Simplifies [node]; with [simplify] off the node is only copied. */
    fun simplify(node: Node): Node {
        return if (simplify || approximate) resolve(node) else node.copy(true)
    }

    /** Converts a result into the form it is inserted into the editor in. */
    fun convert(node: Node): Node {
        return resolve(node)
    }

    fun convertNode(node: Node): Node {
        return convert(node)
    }

    /** The node as it is loaded into the editor for editing. */
    fun prepareNode(node: Node): Node {
        return node.copy(true)
    }

    /**
     * The node shown on the display for [node]: in [Policy.FRACTION] a number as a fraction, in [Policy.MIXED]
     * with the whole part split off, in [Policy.SYMBOLIC] as it is, in the decimal forms a fraction as its value.
     */
    fun format(node: Node): Node {
        val value = if (simplify) resolve(node) else node.copy(true)
        return when (policy) {
            Policy.FRACTION -> fractionOf(value)
            Policy.MIXED -> mixedOf(fractionOf(value))
            Policy.SYMBOLIC -> value
            else -> if (CellRules.isRationalNumber(value)) {
                CellRules.createNumber(CellRules.getBigDecimal(CellRules.numeratorOf(value))
                    .divide(CellRules.getBigDecimal(CellRules.denominatorOf(value)), context.decimalMath.getMathContext())
                    .stripTrailingZeros())
            } else value
        }
    }

    // The number [value] (a terminating decimal) as a fraction in lowest terms; anything else as it is.
    private fun fractionOf(value: Node): Node {
        if (!CellRules.isNumber(value)) return value
        val x = CellRules.getBigDecimal(value).stripTrailingZeros()
        if (x.scale() <= 0) return value
        return reducedFraction(x.unscaledValue(), BigInteger.TEN.pow(x.scale()))
    }

    // The fraction [value] of whole numbers p/q with |p| > q as the mixed number w r/q; anything else as it is.
    private fun mixedOf(value: Node): Node {
        if (!CellRules.isRationalNumber(value)) return value
        val p = CellRules.getBigDecimal(CellRules.numeratorOf(value)).toBigInteger()
        val q = CellRules.getBigDecimal(CellRules.denominatorOf(value)).toBigInteger()
        if (p.abs() <= q) return value
        val parts = p.divideAndRemainder(q)
        if (parts[1].signum() == 0) return CellRules.createNumber(BigDecimal(parts[0]))
        return CellRules.mixedFraction(CellRules.createNumber(BigDecimal(parts[0])),
            CellRules.createNumber(BigDecimal(parts[1].abs())), CellRules.createNumber(BigDecimal(q)))
    }

    /** The node typed in for a displayed node. */
    fun unformat(node: Node): Node {
        return node.copy(true)
    }

    /** The named matched value as a decimal, or `null` when it is missing or no real number. */
    fun getDecimalValue(model: OptionList?, varName: String): BigDecimal? {
        val entry = model?.findByName(varName) ?: return null
        return decimalOf(entry.value)
    }

    /** The named matched value when it is a number written as such, else `null`. */
    @JvmName("numberOfMatched")
    fun OptionList.getNumber(name: String): BigDecimal? = getNumber(this, name)

    /** The named matched value as a decimal, or `null`. */
    fun OptionList.decimalValue(name: String): BigDecimal? = getDecimalValue(this, name)

    fun decimalOf(values: OptionList?, name: String): BigDecimal? {
        return getDecimalValue(values, name)
    }

    fun evaluateDecimal(values: OptionList?, name: String): BigDecimal? {
        return getDecimalValue(values, name)
    }

    /** The named matched value when it is a number written as such, else `null`. */
    fun getNumber(values: OptionList?, name: String): BigDecimal? {
        val node = values?.findByName(name)?.value ?: return null
        return if (CellRules.isNumber(node)) CellRules.getBigDecimal(node) else null
    }

    /** The named matched value when it is a number written as such, else `null`. */
    fun exactDecimalOf(values: OptionList?, name: String): BigDecimal? {
        return getNumber(values, name)
    }

    /** Whether [node] is a real number at least zero (above zero when [allowZero] is false). */
    fun isNonNegative(node: Node?, allowZero: Boolean): Boolean {
        val value = decimalOf(node) ?: return false
        val sign = value.signum()
        return sign > 0 || (sign == 0 && allowZero)
    }

    /** Whether the first two matched values are real numbers in ascending order (or equal when [allowEqual]). */
    fun isOrderedPair(values: OptionList?, allowEqual: Boolean): Boolean {
        if (values == null || values.size < 2) return false
        val first = decimalOf(values[0].value) ?: return false
        val second = decimalOf(values[1].value) ?: return false
        val order = first.compareTo(second)
        return order < 0 || (order == 0 && allowEqual)
    }

    /** Whether every matched value is a real number between [low] and [high] inclusive. */
    fun isInRange(values: OptionList?, low: BigDecimal, high: BigDecimal): Boolean {
        if (values == null) return false
        for (item in values) {
            val value = decimalOf(item.value) ?: return false
            if (value < low || value > high) return false
        }
        return true
    }

    /** The real value of [node] computed in [engine], or `null`. */
    fun evaluateNumber(engine: Builder, node: Node?): BigDecimal? {
        if (node == null) return null
        if (CellRules.isNumber(node)) return CellRules.getBigDecimal(node)
        return numericValue(engine, node)
    }

    /** [SolveStatus.SUCCESS] when the equation `node = 0` can be solved for [variable], else [SolveStatus.UNSOLVABLE]. */
    fun solveStatus(node: Node, variable: String): SolveStatus {
        val status = Solver(context).classify(node, variable)
        return if (status == SolveStatus.UNSOLVABLE) SolveStatus.UNSOLVABLE else SolveStatus.SUCCESS
    }

    /** [SolveStatus.SOLVED] when the roots of `node = 0` in [variable] are found, else [SolveStatus.UNSOLVABLE]. */
    fun solveEquation(node: Node, variable: String): SolveStatus {
        return if (countSolutions(node, variable) > 0) SolveStatus.SOLVED else SolveStatus.UNSOLVABLE
    }

    /** The number of roots of `node = 0` in [variable] (0 when none are found). */
    fun countSolutions(node: Node, variable: String): Int {
        return try {
            Solver(context).solveNode(node, variable)?.getRoots()?.size ?: 0
        } catch (e: CalcException) {
            0
        }
    }

    /** The sign (-1, 0, 1) of [node] where it does not depend on [variable], else -2. */
    fun signOf(node: Node, variable: String?): Int {
        val value = decimalOf(node) ?: return -2
        return value.signum()
    }

    /** The one symbol [node] contains, or `null` when it contains none or several. */
    fun getSymbol(node: Node): String? {
        return CellRules.findVariables(node, true).distinct().singleOrNull()
    }

    /** How often the symbol [symbol] occurs in [node]. */
    fun countSymbol(node: Node, symbol: String): Int {
        return CellRules.findAll(node, false).count { CellRules.isVariable(it, symbol) }
    }

    /** The two sides of the equation [node] when it contains [symbol], else `null`. */
    fun findLink(node: Node, symbol: String): NodePair2? {
        if (!CellRules.isEquation(node) || countSymbol(node, symbol) == 0) return null
        return NodePair2(CellRules.leftSide(node).copy(false), CellRules.rightSide(node).copy(false))
    }

    /**
     * The equation [link] solved for [symbol]: `symbol = root`, the roots side by side when there are several;
     * throws [ErrorCode.NO_SOLUTION] when there is none.
     */
    fun solve(link: NodePair2, symbol: String): Node {
        val roots = EquationSolver(null, context).solve(link, symbol)
        if (roots.isEmpty()) throw CalcException(ErrorCode.NO_SOLUTION)
        val solutions = roots.map { CellRules.binary(CellRules.createSymbol(symbol), Flag.EQUAL, it) }
        if (solutions.size == 1) return solutions[0]
        val group = CompositeNode()
        for (solution in solutions) group.addChild(solution)
        return group
    }

    private fun decimalOf(node: Node?): BigDecimal? {
        if (node == null) return null
        if (CellRules.isNumber(node)) return CellRules.getBigDecimal(node)
        return numericValue(node)
    }

    private fun numericValue(node: Node): BigDecimal? {
        return numericValue(context, node)
    }

    private fun numericValue(engine: Builder, node: Node): BigDecimal? {
        return try {
            val value = engine.evaluate(node)
            if (value.imaginary != 0.0 || value.real.isNaN() || value.real.isInfinite()) {
                null
            } else {
                BigDecimal.valueOf(value.real)
            }
        } catch (e: CalcException) {
            null
        } catch (e: ArithmeticException) {
            null
        }
    }

    companion object {
        @JvmStatic
        fun getDecimalValue(evaluator: Evaluator, values: OptionList?, name: String): BigDecimal? {
            return evaluator.getDecimalValue(values, name)
        }

        @JvmStatic
        fun evaluateDecimal(evaluator: Evaluator, values: OptionList?, name: String): BigDecimal? {
            return evaluator.getDecimalValue(values, name)
        }

        @JvmStatic
        fun isInRange(evaluator: Evaluator, values: OptionList?, low: BigDecimal, high: BigDecimal): Boolean {
            return evaluator.isInRange(values, low, high)
        }

        @JvmStatic
        fun containsMatch(evaluator: Evaluator, values: OptionList?, allowEqual: Boolean): Boolean {
            return evaluator.isOrderedPair(values, allowEqual)
        }

        @JvmStatic
        fun isNonNegative(evaluator: Evaluator, node: Node?, allowZero: Boolean): Boolean {
            return evaluator.isNonNegative(node, allowZero)
        }
    }
}
