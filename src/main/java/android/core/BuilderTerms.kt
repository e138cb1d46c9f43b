package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

/*
 * Term and factor operations of the engine ([Builder]) that the matrix operations ([MatrixOps]) and the
 * differentiation use. A term cursor ([StateHolder2]) points at the index-th term of a sum (or at the node
 * itself when it is no sum); a term is its numeric coefficient times its other factors (see [factorAt]).
 */

/** [a] + [b] when [isAddition], else [a] − [b]. */
fun Evaluator2.addOrSubtract(a: Node, b: Node, isAddition: Boolean): Node = if (isAddition) add(a, b) else subtract(a, b)

/** [a] / [b] of two matrix entries. */
fun Evaluator2.divideTerms(a: Node, b: Node): Node? = divide(a, b)

/** [a] − [b] of two matrix entries. */
fun Evaluator2.subtractTerms(a: Node, b: Node): Node = subtract(a, b)

/** [a] · [b] of two matrix entries. */
fun Evaluator2.multiplyTerms(a: Node, b: Node): Node = multiply(a, b)

/** [a] · [b]; [expand] is passed by callers that expand the product later. */
fun Evaluator2.combineProduct(a: Node, b: Node, expand: Boolean): Node = multiply(a, b)

/** A matrix entry [a] times the scalar [b]. */
fun Evaluator2.combineScalar(a: Node, b: Node): Node = multiply(a, b)

/** The sum [a] + [b] of a running total. */
fun Evaluator2.accumulate(a: Node, b: Node): Node = add(a, b)

/** The complex conjugate of [n]: every imaginary unit i becomes −i. */
fun Evaluator2.conjugate(n: Node): Node = flipImaginaryUnits(n.copy(true))

/** [x] rounded to [digits] decimal places with [mode]. */
fun Evaluator2.round(x: Node, digits: Node, mode: RoundingMode): Node {
    val places = CellRules.divideOperands(digits) ?: throw CalcException(ErrorCode.NOT_INTEGER)
    if (!DecimalMath.isInteger(places)) throw CalcException(ErrorCode.NOT_INTEGER)
    val value = CellRules.divideOperands(x) ?: throw CalcException(ErrorCode.NOT_A_NUMBER)
    return CellRules.createNumber(value.setScale(places.toInt(), mode).stripTrailingZeros())
}

/** A new engine with the settings of this one, writing results in [kind] ([ValueKind.FALLBACK] computes numerically). */
fun Evaluator2.withMode(kind: ValueKind, mode: SolverMode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.mode = mode
    if (kind == ValueKind.FALLBACK) engine.builderState.approximate = true
    return engine
}

/** Whether the term [term] points at divides by something: a divisor factor or a coefficient with a denominator. */
fun Evaluator2.hasDenominator(term: StateHolder2): Boolean = !CellRules.isOne(denominatorOf(term))

/** Whether the term [term] points at has a positive coefficient. */
fun Evaluator2.isPositive(term: StateHolder2): Boolean = !isNegativeTerm(term)

/** The numeric coefficient of the term [term] points at (sign included) as a decimal. */
fun Evaluator2.coefficientValue(term: StateHolder2): BigDecimal =
    rationalCoefficient(term).let { decimalMath().divide(it.numerator(), it.denominator()) }

/** The expression [term] points into with the [index]-th factor of its term left out (its coefficient kept). */
fun Evaluator2.removeFactor(term: StateHolder2, index: Int): Node {
    var product: Node = coefficientOf(term)
    val count = factorCount(term)
    for (i in 0 until count) {
        if (i == index) continue
        val factor = factorAt(term, i).copy(true)
        product = if (isNegatedAt(term, i)) divide(product, factor) else multiply(product, factor)
    }
    return replaceTerm(term, product)
}

/** A cursor on the expression of [term] multiplied by [factor] (when [numerator]) or divided by it. */
fun Evaluator2.addFactor(term: StateHolder2, numerator: Boolean, factor: Node): StateHolder2 =
    multiplyBy(term, numerator, factor)

/** A cursor on the sum [term] points into with its [StateHolder2.index]-th term left out (0 when none is left). */
fun Evaluator2.removeTerm(term: StateHolder2): StateHolder2 {
    var sum: Node = CellRules.zero()
    val count = termCount(term.state)
    for (i in 0 until count) {
        if (i == term.index) continue
        sum = add(sum, termOf(StateHolder2(term.state, i)))
    }
    return StateHolder2(sum, 0)
}

/** [sum] plus (when [positive]) or minus the term [term] points at, with its sign. */
fun Evaluator2.addTerm(sum: Node, term: StateHolder2, positive: Boolean): Node {
    val part = termOf(term)
    return if (positive) add(sum, part) else subtract(sum, part)
}

/** The value the engine holds under [name], or null when the name is free. */
fun Evaluator2.findFunctionCall(name: String): NamedBinding? {
    val value = builderState.variables[name] ?: return null
    return NamedBinding(name, value)
}

/** Makes [name] a free variable of this engine: a value held under it is no longer put in. */
fun Evaluator2.bindName(name: String) {
    builderState.variables.remove(name)
}

/** Checks that [node] holds only functions the engine allows (see [validate]). */
fun Evaluator2.evaluateInto(node: Node) {
    validate(node)
}

/** [node] with the variable [name] set to [value], simplified. */
fun Evaluator2.evaluate(node: Node, name: String, value: Node): Node? = simplify(substitute(node, name, value))

/** The hyperbolic cosine of [x] as a node. */
fun Evaluator2.cosh(x: Node): Node = CellRules.createOperator(ActionType2.COSH, x)

/** A number node for [value] (see [numberNode]). */
fun Evaluator2.constant(value: BigDecimal, alternate: Boolean, locked: Boolean): Node = numberNode(value, alternate, locked)

/** The number π. */
fun Evaluator2.pi(): Node = CellRules.createNumber(DecimalMath.pi)

/** The number e. */
fun Evaluator2.eulerNumber(): Node = CellRules.createNumber(DecimalMath.instance.exp(BigDecimal.ONE))

/** [node] with the variable [name] set to [value], simplified (see [evaluate]). */
fun Evaluator2.evaluateAt(node: Node, name: String, value: Node): Node? = evaluate(node, name, value)

/** A new engine with the settings of this one computing in [mode] (see [create]); [locale] is how numbers are written. */
fun Evaluator2.withOptions(locale: Locale2, mode: EvalMode): Evaluator2 = create(mode)

/** Whether [node] holds the free whole-number parameter `_n` of a periodic solution set (see [ExpressionSolver2.getSumTemplate]). */
fun Evaluator2.Companion.containsParameter(node: Node?): Boolean = CellRules.containsVariable(node, "_n")

/** Whether the floating-point value [x] is too small to tell from zero. */
fun Evaluator2.Companion.isNegligible(x: Double): Boolean = Math.abs(x) < 1e-12

/** The derivative of [expression] by the variable [symbol], taken at [point] when one is given. */
fun Evaluator2.applyWithSymbol(expression: Node, symbol: Node, point: Node?, source: Node): Node =
    Differentiator(this).substituteAndEvaluate(expression.copy(true), CellRules.variableName(symbol), point, source)

/** The derivative of [expression] by the variable [symbol], at [point] when one is given (see [applyWithSymbol]). */
fun Evaluator2.differentiate(expression: Node, symbol: Node, point: Node?, source: Node): Node =
    applyWithSymbol(expression, symbol, point, source)

/** Whether results are simplified as they are built (see [setAutoSimplify]). */
fun Evaluator2.isAutoSimplify(): Boolean = builderState.autoSimplify

/** Whether the engine collects the steps of its work (see [setCollecting]). */
fun Evaluator2.isRecordSteps(): Boolean = builderState.collecting

/** Sets whether the engine collects the steps of its work (see [setCollecting]). */
fun Evaluator2.setRecordSteps(record: Boolean) = setCollecting(record)

/**
 * The integral of [expression] by the variable [symbol] from [lower] to [upper], computed numerically
 * (adaptive Simpson rule on the floating-point evaluator).
 */
fun Evaluator2.applyWithSymbolRange(expression: Node, symbol: Node, lower: Node?, upper: Node?): Node {
    val a = CellRules.divideOperands(lower) ?: throw CalcException(ErrorCode.INVALID_RANGE)
    val b = CellRules.divideOperands(upper) ?: throw CalcException(ErrorCode.INVALID_RANGE)
    val name = CellRules.variableName(symbol)
    val engine = copy()
    val f = { x: Double ->
        engine.setVariable(name, x)
        val y = engine.evaluateFresh(expression)
        if (y.imaginary != 0.0 || y.real.isNaN() || y.real.isInfinite()) throw CalcException(ErrorCode.NOT_NUMERIC_RESULT)
        y.real
    }
    val x0 = a.toDouble()
    val x1 = b.toDouble()
    val fa = f(x0)
    val fb = f(x1)
    val fm = f((x0 + x1) / 2)
    val whole = (x1 - x0) / 6 * (fa + 4 * fm + fb)
    val scale = Math.abs(x1 - x0) / 6 * (Math.abs(fa) + 4 * Math.abs(fm) + Math.abs(fb))
    val value = simpson(f, x0, x1, fa, fm, fb, whole, 1e-12 * maxOf(1.0, scale), 40)
    return CellRules.createNumber(BigDecimal.valueOf(value))
}

/** This matrix without the row [row] and the column [column]. */
fun Grid.withoutRowAndColumn(row: Int, column: Int): Grid {
    val rows = rowCount()
    val columns = columnCount(false)
    val result = Grid()
    result.resize(rows - 1, columns - 1)
    for (r in 0 until rows) {
        if (r == row) continue
        for (c in 0 until columns) {
            if (c == column) continue
            result.setCellAt(if (r < row) r else r - 1, if (c < column) c else c - 1, getCellAt(r, c).copy(false))
        }
    }
    return result
}

/** The greatest common divisor of the decimals [a] and [b] (the largest d with a/d and b/d whole). */
fun DecimalMath.commonFactor(a: BigDecimal, b: BigDecimal): BigDecimal {
    val scale = maxOf(a.scale(), b.scale(), 0)
    val x: BigInteger = a.setScale(scale).unscaledValue()
    val y: BigInteger = b.setScale(scale).unscaledValue()
    return BigDecimal(x.gcd(y), scale).stripTrailingZeros()
}

// The expression of [term] with the term it points at replaced by [replacement] (which carries the sign).
private fun Evaluator2.replaceTerm(term: StateHolder2, replacement: Node): Node {
    val count = termCount(term.state)
    if (count == 1) return replacement
    var sum: Node = CellRules.zero()
    for (i in 0 until count) {
        sum = add(sum, if (i == term.index) replacement else termOf(StateHolder2(term.state, i)))
    }
    return sum
}

// Turns each imaginary unit of [n] (which the caller owns) into its negation.
private fun flipImaginaryUnits(n: Node): Node {
    if (CellRules.isOperator(n, ActionType2.IMAGINARY)) return CellRules.createNegation(n)
    for (i in 0 until n.getChildCount()) {
        n.setChildAt(i, flipImaginaryUnits(n.getChildAt(i)))
    }
    return n
}

private fun simpson(
    f: (Double) -> Double, a: Double, b: Double, fa: Double, fm: Double, fb: Double, whole: Double, eps: Double, depth: Int,
): Double {
    val m = (a + b) / 2
    val lm = (a + m) / 2
    val rm = (m + b) / 2
    val flm = f(lm)
    val frm = f(rm)
    val left = (m - a) / 6 * (fa + 4 * flm + fm)
    val right = (b - m) / 6 * (fm + 4 * frm + fb)
    val delta = left + right - whole
    if (depth <= 0 || Math.abs(delta) <= 15 * eps) return left + right + delta / 15
    return simpson(f, a, m, fa, flm, fm, left, eps / 2, depth - 1) + simpson(f, m, b, fm, frm, fb, right, eps / 2, depth - 1)
}

/**
 * The regression the statistics function [this] stands for. No node kind ([ActionType2]) of the tree names a
 * regression function, so none is known and the answer is null.
 */
fun ContainerNode.kind(): FunctionKind? = null

/** The one variable [node] is a polynomial in, or null when it has none or several (see [Solver.degreeOf]). */
fun Solver.computeKey(node: Node): String? {
    val names = CellRules.findVariables(node, true)
    if (names.size != 1) return null
    return if (degreeOf(node, names[0]) >= 0) names[0] else null
}

/** Whether the polynomial [dividend] can be divided by the polynomial [divisor] (of degree 1 or more, not above the dividend's). */
fun Evaluator2.isDivisible(dividend: Node, divisor: Node, strict: Boolean): Boolean {
    val solver = Solver(this)
    val name = solver.computeKey(divisor) ?: return false
    val m = solver.degreeOf(divisor, name)
    val n = solver.degreeOf(dividend, name)
    return m >= 1 && n >= m && (!strict || solver.computeKey(dividend) == name)
}

/**
 * The division with remainder of the polynomial [dividend] by the polynomial [divisor] in [variable] (the divisor's
 * variable when null); null when they are no such polynomials. [strict] asks for a dividend in the same one variable.
 */
fun Evaluator2.divide(dividend: Node, divisor: Node, variable: String?, strict: Boolean): PolynomialQuotient? {
    val solver = Solver(this)
    val name = variable ?: solver.computeKey(divisor) ?: return null
    if (strict && solver.computeKey(dividend) != name) return null
    val m = solver.degreeOf(divisor, name)
    val n = solver.degreeOf(dividend, name)
    if (m < 1 || n < m) return null
    val a = MutableList(n + 1) { simplify(solver.coefficientAt(dividend, it, name)) }
    val b = List(m + 1) { simplify(solver.coefficientAt(divisor, it, name)) }
    if (CellRules.isZero(b[m])) return null
    val q = MutableList<Node>(n - m + 1) { CellRules.zero() }
    for (k in n - m downTo 0) {
        val c = divide(a[k + m], b[m])
        q[k] = c
        for (j in 0..m) {
            a[k + j] = subtract(a[k + j], multiply(c, b[j]))
        }
    }
    return PolynomialQuotient(polynomialOf(q, name), polynomialOf(a.subList(0, m), name))
}

// The polynomial Σ coefficients[i]·x^i in the variable [name], terms with coefficient 0 left out.
private fun Evaluator2.polynomialOf(coefficients: List<Node>, name: String): Node {
    var sum: Node = CellRules.zero()
    for (i in coefficients.indices) {
        val c = coefficients[i]
        if (CellRules.isZero(c)) continue
        val x = CellRules.createSymbol(name)
        val power: Node = if (i == 0) CellRules.one() else if (i == 1) x else power(x, CellRules.createNumber(i))
        sum = add(sum, multiply(c, power))
    }
    return sum
}

/** [base] raised to [exponent] (see [power]). */
fun Evaluator2.exponentiate(base: Node, exponent: Node): Node = power(base, exponent)

/** Whether this node and [other] are equal under the comparison [mode] (see [Node.tryMerge]). */
fun Node.containsNode(other: Node, mode: Comparison): Boolean = tryMerge(other, mode)

/** The number of terms of [node] (see [termCount]). */
fun Evaluator2.getCount(node: Node): Int = termCount(node)

/** The term [term] points at (see [childAt]). */
fun Evaluator2.resolveState(term: StateHolder2): Node = childAt(term)

/** The number of factors of the term [term] points at (see [factorCount]). */
fun Evaluator2.count(term: StateHolder2): Int = factorCount(term)

/** The [index]-th factor of the term [term] points at (see [factorAt]). */
fun Evaluator2.childAt(term: StateHolder2, index: Int): Node = factorAt(term, index)

/** The values of the variable [name] for which [node] equals [target]. */
fun Evaluator2.collect(node: Node, name: String, target: Node): MutableList<Node> =
    EquationSolver(null, this).solve(NodePair2(node, target), name)

/** Whether this node and [other] are equivalent under the strictness [mode] (see [Node.tryMerge]). */
fun Node.isEquivalent(other: Node, mode: Equivalence): Boolean = tryMerge(other, Comparison.STRICT)

/** A new engine with the settings of this one writing results in [kind]; [rule] names the rule set it is for. */
fun Evaluator2.createBuilder(kind: ValueKind, rule: RuleKind): Evaluator2 = copyWith(kind)

/** Sets whether roots give all their values (see [setRootSearch] and [evaluateList]). */
fun Evaluator2.setRecursive(recursive: Boolean) = setRootSearch(recursive)

/** Sets whether products and powers of sums are multiplied out (see [setExpanding]). */
fun Evaluator2.setExpanded(expanded: Boolean) = setExpanding(expanded)

/** All values of [node] (see [evaluateList]). */
fun Evaluator2.collectNodes(node: Node): List<Node>? = evaluateList(node)

/** The number of terms of [node] (see [termCount]). */
fun Evaluator2.countNodes(node: Node): Int = termCount(node)

/** [node] worked out for listing (see [normalize]). */
fun Evaluator2.prepare(node: Node): Node = normalize(node)

/** [node] worked out (see [normalize]); [options] are passed by callers that keep the default form. */
fun Evaluator2.normalize(node: Node, options: Any?): Node = normalize(node)

/** The straight angle π in radians. */
fun Evaluator2.limitAngle(): Node = CellRules.constant(ActionType2.PI)

/** Sets the angle unit trigonometric functions read (none: kept). */
fun Evaluator2.setAngleMode(unit: AngleUnit?) {
    if (unit != null) angleUnit = unit
}

/** Sets whether the engine computes exactly (see [setExact]). */
fun Evaluator2.setPrecise(precise: Boolean) = setExact(precise)

/** Sets how results are rounded (see [setDecimalMode]). */
fun Evaluator2.setRounding(rounding: Any?) = setDecimalMode(rounding)

/** Sets the name of the variable the engine works with (see [setVariableName]). */
fun Evaluator2.setLabel(name: String?) = setVariableName(name)

/** The exact value of the number term [term] points at, as a ratio (see [degreeOf]). */
fun Evaluator2.analyze(term: StateHolder2): Interval2 = degreeOf(term)
