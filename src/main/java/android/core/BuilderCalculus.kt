package android.core

import java.math.BigDecimal

// Operations of the engine ([Builder]) that the analysers of the result detail screen call:
// evaluating a node into its list of results, checks of what the double evaluator can compute,
// and the engines the detail items create.

/** The results [node] evaluates to in this engine: the items of the evaluated list (see [Evaluator.evaluate]). */
fun Evaluator2.resolveChildren(node: Node): MutableList<Node>? {
    val value = Evaluator(this).evaluate(node)
    val items = value.getChildren()
    if (CellRules.isGroup(value) && items != null) {
        return items
    }
    return mutableListOf(value)
}

/** The results of [node] (a query wrapped around the entered expression), or null without a node. */
fun Evaluator2.build(node: Node?): List<Node>? = if (node == null) null else resolveChildren(node)

/** The expression [node] as one node to evaluate: a copy of what its braces hold (or of [node] itself). */
fun Evaluator2.wrapNode(node: Node): Node = (CellRules.unwrap(node) ?: node).copy(true)

/** Can this (double) evaluator compute [node] (see [Evaluator2.isAllowedExpression])? */
fun Evaluator2.isSupported(node: Node): Boolean = isAllowedExpression(node)

/** Can this (double) evaluator compute [node] (see [Evaluator2.isAllowedExpression])? */
fun Evaluator2.isEvaluable(node: Node): Boolean = isAllowedExpression(node)

/** The decimal math of this engine (see [decimalMath]). */
fun Evaluator2.getDecimalMath(): DecimalMath = decimalMath()

/** Whether this engine writes results as decimals (not exact fractions and roots). */
fun Evaluator2.hasDecimal(): Boolean = builderState.approximate

/**
 * Sets the output of this engine for a printed layout: the number [base], digit [grouping], decimal results
 * ([decimal]) and checking ([checked]). [fontSize] and [spacing] are the sizes of the layout, kept by its
 * [FormatSettings2], not by the engine.
 */
fun Evaluator2.configure(
    base: NumberBase, grouping: Boolean, fontSize: Int, spacing: Int, decimal: Boolean, checked: Boolean
) {
    builderState.outputNotation = base
    builderState.grouping = grouping
    builderState.approximate = decimal
    builderState.checked = checked
}

/** A new engine with the settings of this one, writing results in [kind] with the entry [mode]. */
fun Evaluator2.withSettings(kind: ValueKind, mode: Mode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.mode = mode
    return engine
}

/** The engine of the current session, or a new engine when no session runs. */
fun Evaluator2.Companion.getInstance(): Evaluator2 = SessionController.getInstance()?.getConfig() ?: Evaluator2()

/** The engine of the current session, or a new engine when no session runs (see [getInstance]). */
fun Evaluator2.Companion.getDefaultInstance(): Evaluator2 = getInstance()

/** The factory of engines (the companion itself: `Builder.factory().create(...)`). */
fun Evaluator2.Companion.factory(): Evaluator2.Companion = this

/** A new engine writing results in [kind], for the solver ([SolverSettings]). */
fun Evaluator2.Companion.create(kind: ValueKind, settings: SolverSettings): Evaluator2 {
    val engine = Evaluator2()
    engine.builderState.valueKind = kind
    engine.builderState.mode = settings
    return engine
}

/** A new engine with the settings of [source]. */
fun Evaluator2.Companion.create(source: Evaluator2): Evaluator2 = source.copy()

/** Is [node] a special value: infinity, an undefined value or a named constant? */
fun Evaluator2.Companion.isSpecial(node: Node): Boolean {
    val value = CellRules.unwrap(node) ?: node
    return CellRules.isInfinity(value) || CellRules.isUndefined(value) || CellRules.isNamedConstant(value)
}

/** The factor that turns an angle in [unit] into radians (π/180 for degrees, π/200 for gradians, 1 for radians). */
private fun Evaluator2.radiansPer(unit: AngleUnit): Node? = when (unit) {
    AngleUnit.DEGREE -> divide(pi(), CellRules.createNumber(180))
    AngleUnit.GRADIAN -> divide(pi(), CellRules.createNumber(200))
    else -> null
}

/** The angle [x], given in this engine's angle unit, in radians. */
fun Evaluator2.convertFromAngle(x: Node): Node {
    val factor = radiansPer(angleUnit) ?: return x.copy(true)
    return multiply(x.copy(true), factor)
}

/** The angle [x], given in radians, in this engine's angle unit. */
fun Evaluator2.convertToAngle(x: Node): Node {
    val factor = radiansPer(angleUnit) ?: return x.copy(true)
    return divide(x.copy(true), factor)
}

/** The engine shared by the items that need one of their own (the engine of the current session). */
fun Evaluator2.Companion.shared(): Evaluator2 = getInstance()

/** A new engine with the settings of this one, writing results in [kind] in the output [style]. */
fun Evaluator2.withModes(kind: ValueKind, style: OutputStyle): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.outputNotation = style
    return engine
}

/** A new engine with the settings of this one, writing results in [kind] and reading input in [mode]. */
fun Evaluator2.create(kind: ValueKind, mode: ParseMode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.inputNotation = mode
    return engine
}

/** The quotient [numerator] / [denominator] of two evaluated parts, simplified. */
fun Evaluator2.build(numerator: Node, denominator: Node): Node = simplify(divide(numerator, denominator))

/**
 * The whole number [node] as the product of its prime powers (2^3·3 for 24); a prime stays the number itself.
 * Throws [CalcException] when [node] is no whole number above one or too large to factor.
 */
fun Evaluator2.toPercent(node: Node): Node {
    val value = CellRules.getBigDecimal(CellRules.unwrap(node) ?: node)
    if (!DecimalMath.helper.isInteger(value) || value.compareTo(BigDecimal.ONE) <= 0) {
        throw CalcException(ErrorCode.OUT_OF_RANGE)
    }
    val factors = DecimalMath.helper.primeFactors(value.toBigIntegerExact(), true, true)
    val terms = ArrayList<Node>()
    for (factor in factors) {
        val prime = CellRules.createNumber(BigDecimal(factor.value))
        terms.add(if (factor.scale == 1) prime else CellRules.power(prime, CellRules.createNumber(factor.scale)))
    }
    return CellRules.productOf(terms)
}

/**
 * All values of the root [node]: with root search on, the n complex n-th roots of its radicand (only the real
 * ones while complex numbers are off), else the results of [node] (see [resolveChildren]).
 */
fun Evaluator2.evaluateList(node: Node): List<Node>? {
    val degree = if (builderState.rootSearch) ExponentResolver().resolveExponent(node) else -1
    if (degree < 2) {
        return resolveChildren(node)
    }
    val principal = evaluate(node)
    if (principal.isNaN() || principal.isInfinite()) {
        throw CalcException(ErrorCode.DOMAIN_ERROR)
    }
    val scale = magnitude(principal)
    val roots = ArrayList<Node>()
    for (k in 0 until degree) {
        val angle = 2.0 * Math.PI * k / degree
        val turn = ComplexDouble(Math.cos(angle), Math.sin(angle))
        val root = Evaluator2.normalize(multiply(principal, turn))
        if (!isComplexEnabled() && Math.abs(root.imaginary) > 1e-12 * Math.max(scale, 1.0)) {
            continue
        }
        val value = if (isComplexEnabled()) root else ComplexDouble(root.real, 0.0)
        roots.add(Evaluator2.toNode(this, value))
    }
    return roots
}

/**
 * The derivative of [expression] by the variable [variable] (a symbol node), at [point] when one is given
 * (see [Differentiator.substituteAndEvaluate]; [source] is the expression as entered).
 */
fun Evaluator2.buildNode(expression: Node, variable: Node, point: Node?, source: Node): Node =
    Differentiator(this).substituteAndEvaluate(expression, CellRules.variableName(variable), point, source)
