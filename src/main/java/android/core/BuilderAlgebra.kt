package android.core

import java.math.BigDecimal
import java.math.BigInteger

/*
 * Polynomial structure of the engine ([Builder]) that the solvers read. A sum is split into its terms
 * (nested sum chains are flattened, a minus gives the term the sign −1); a term cursor ([StateHolder2]:
 * expression and term index) splits its term into an exact rational coefficient (the product of its
 * numbers, number fractions and signs) and its other factors, each either a multiplier or a divisor.
 */

/** An exact rational p/q (q > 0) with whole-number parts. */
private class Rational(numerator: BigInteger, denominator: BigInteger) {
    val p: BigInteger
    val q: BigInteger

    init {
        var a = numerator
        var b = denominator
        if (b.signum() == 0) throw CalcException(ErrorCode.ARITHMETIC)
        if (b.signum() < 0) {
            a = a.negate()
            b = b.negate()
        }
        val g = a.gcd(b)
        if (g.signum() != 0 && g != BigInteger.ONE) {
            a = a.divide(g)
            b = b.divide(g)
        }
        p = a
        q = b
    }

    fun plus(o: Rational) = Rational(p.multiply(o.q).add(o.p.multiply(q)), q.multiply(o.q))
    fun times(o: Rational) = Rational(p.multiply(o.p), q.multiply(o.q))
    fun over(o: Rational) = Rational(p.multiply(o.q), q.multiply(o.p))
    fun negate() = Rational(p.negate(), q)

    companion object {
        val ONE = Rational(BigInteger.ONE, BigInteger.ONE)

        // The exact value of a decimal as p/q.
        fun of(value: BigDecimal): Rational {
            val v = value.stripTrailingZeros()
            return if (v.scale() <= 0) {
                Rational(v.toBigIntegerExact(), BigInteger.ONE)
            } else {
                Rational(v.unscaledValue(), BigInteger.TEN.pow(v.scale()))
            }
        }

        fun of(numerator: BigDecimal, denominator: BigDecimal): Rational = of(numerator).over(of(denominator))
    }
}

// The exact rational value of a number, a fraction of numbers or the negation of one; null for anything else.
private fun rationalValue(node: Node): Rational? {
    if (CellRules.isNumber(node)) {
        val value = CellRules.toDecimalOrNull(node) ?: return null
        return Rational.of(value)
    }
    if (CellRules.isPlaceholder(node) && node.getChildCount() == 1) return rationalValue(node.getChildAt(0))
    if (CellRules.isOperator(node, ActionType2.NEGATE) || CellRules.isOperator(node, ActionType2.NEGATION)) {
        if (node.getChildCount() != 1) return null
        return rationalValue(node.getChildAt(0))?.negate()
    }
    if (CellRules.isFraction(node) && node.getChildCount() == 2) {
        val a = rationalValue(node.getChildAt(0)) ?: return null
        val b = rationalValue(node.getChildAt(1)) ?: return null
        if (b.p.signum() == 0) return null
        return a.over(b)
    }
    return null
}

// A rational as a node: a whole number, or the reduced fraction p/q.
private fun rationalNode(r: Rational): Node {
    if (r.q == BigInteger.ONE) return CellRules.createNumber(BigDecimal(r.p))
    return CellRules.fraction(CellRules.createNumber(BigDecimal(r.p)), CellRules.createNumber(BigDecimal(r.q)))
}

private fun isSumOperator(op: ActionType2): Boolean =
    op == ActionType2.ADD || op == ActionType2.PLUS || op == ActionType2.SUBTRACT || op == ActionType2.MINUS

private fun isMinusOperator(op: ActionType2): Boolean = op == ActionType2.SUBTRACT || op == ActionType2.MINUS

private fun isProductOperator(op: ActionType2): Boolean =
    op == ActionType2.MULTIPLY || op == ActionType2.TIMES || op == ActionType2.IMPLICIT_MULTIPLY ||
        op == ActionType2.IMPLICIT || op == ActionType2.DIVIDE

private fun isChainOf(node: Node, test: (ActionType2) -> Boolean): Boolean {
    if (node !is ExpressionChain || node.operatorCount() == 0) return false
    for (i in 0 until node.operatorCount()) {
        if (!test(node.getOperator(i))) return false
    }
    return true
}

/** Whether [node] is a number, a fraction of numbers or the negation of one. */
internal fun isRationalNode(node: Node): Boolean = rationalValue(node) != null

/** Whether [node] is a chain of + and − only. */
internal fun isSumChainNode(node: Node): Boolean = isChainOf(node, ::isSumOperator)

/** Whether [node] is a flat chain of + − × ÷ (as typed). */
internal fun isFlatSumNode(node: Node): Boolean = isChainOf(node) { isSumOperator(it) || isProductOperator(it) }

/** Whether [node] is a chain of ×, implicit × and ÷ only. */
internal fun isProductChainNode(node: Node): Boolean = isChainOf(node, ::isProductOperator)

/** One term of a sum: the node and whether it is subtracted. */
private class SignedTerm(val node: Node, val negative: Boolean)

// The terms of [node], nested sum chains flattened.
private fun signedTerms(node: Node, negative: Boolean, out: MutableList<SignedTerm>) {
    if (isSumChainNode(node)) {
        val chain = node as ExpressionChain
        for (i in 0 until chain.getChildCount()) {
            // a leading sign leaves an empty first operand
            if (i == 0 && CellRules.isEmpty(chain.getChildAt(0))) continue
            val minus = i > 0 && isMinusOperator(chain.getOperator(i - 1))
            signedTerms(chain.getChildAt(i), negative != minus, out)
        }
        return
    }
    // a flat chain as typed (x^2 − 5·x + 6) splits at its + and −; the runs between them are products
    if (node is ExpressionChain && isFlatSumNode(node) &&
        (0 until node.operatorCount()).any { isSumOperator(node.getOperator(it)) }
    ) {
        var start = 0
        for (i in 0..node.operatorCount()) {
            if (i < node.operatorCount() && !isSumOperator(node.getOperator(i))) continue
            val run: Node = if (i == start) node.getChildAt(start) else ExpressionChain().also { run ->
                for (k in start..i) {
                    if (k > start) run.appendOperator(node.getOperator(k - 1))
                    run.appendOperand(node.getChildAt(k).copy(true))
                }
            }
            if (!(start == 0 && i == 0 && CellRules.isEmpty(run))) {
                signedTerms(run, negative != (start > 0 && isMinusOperator(node.getOperator(start - 1))), out)
            }
            start = i + 1
        }
        return
    }
    out.add(SignedTerm(node, negative))
}

private fun signedTerms(node: Node): List<SignedTerm> {
    val out = ArrayList<SignedTerm>()
    signedTerms(node, false, out)
    return out
}

private fun signedTermAt(term: StateHolder2): SignedTerm {
    val terms = signedTerms(term.state)
    if (term.index < 0 || term.index >= terms.size) throw CalcException(ErrorCode.INTERNAL)
    return terms[term.index]
}

/** A term split into its rational coefficient and its other factors (see the note at the top of this file). */
private class TermParts {
    var coefficient: Rational = Rational.ONE
    val factors = ArrayList<Node>()
    val divisors = ArrayList<Boolean>()
}

private fun decompose(node: Node, divide: Boolean, parts: TermParts) {
    val value = rationalValue(node)
    if (value != null) {
        if (divide) {
            if (value.p.signum() == 0) throw CalcException(ErrorCode.ARITHMETIC)
            parts.coefficient = parts.coefficient.over(value)
        } else {
            parts.coefficient = parts.coefficient.times(value)
        }
        return
    }
    if ((CellRules.isOperator(node, ActionType2.NEGATE) || CellRules.isOperator(node, ActionType2.NEGATION)) &&
        node.getChildCount() == 1
    ) {
        parts.coefficient = parts.coefficient.negate()
        decompose(node.getChildAt(0), divide, parts)
        return
    }
    if (isProductChainNode(node)) {
        val chain = node as ExpressionChain
        for (i in 0 until chain.getChildCount()) {
            val divisor = i > 0 && chain.getOperator(i - 1) == ActionType2.DIVIDE
            decompose(chain.getChildAt(i), divide != divisor, parts)
        }
        return
    }
    if (CellRules.isOperator(node, ActionType2.FRACTION) && node.getChildCount() == 2) {
        decompose(node.getChildAt(0), divide, parts)
        decompose(node.getChildAt(1), !divide, parts)
        return
    }
    if (CellRules.isPlaceholder(node) && node.getChildCount() == 1 && isProductChainNode(node.getChildAt(0))) {
        decompose(node.getChildAt(0), divide, parts)
        return
    }
    parts.factors.add(node)
    parts.divisors.add(divide)
}

private fun partsOf(term: StateHolder2): TermParts {
    val signed = signedTermAt(term)
    val parts = TermParts()
    decompose(signed.node, false, parts)
    if (signed.negative) parts.coefficient = parts.coefficient.negate()
    return parts
}

// The rational coefficients of all terms of [node].
private fun termCoefficients(node: Node): List<Rational> {
    val out = ArrayList<Rational>()
    val count = signedTerms(node).size
    for (i in 0 until count) out.add(partsOf(StateHolder2(node, i)).coefficient)
    return out
}

/** The number of terms of [node]: the operands of a sum or difference (nested sums flattened), else 1. */
fun Evaluator2.termCount(node: Node): Int = signedTerms(node).size

/** The term [term] points at, without its sign (see [leftHandConstant]). */
fun Evaluator2.childAt(term: StateHolder2): Node = signedTermAt(term).node

/** The term [term] points at with its sign: a subtracted term comes back negated. */
fun Evaluator2.termOf(term: StateHolder2): Node {
    val signed = signedTermAt(term)
    return if (signed.negative) negate(signed.node.copy(true)) else signed.node.copy(true)
}

/** The sign the term [term] points at enters its sum with: −1 after a minus, else 1. */
fun Evaluator2.leftHandConstant(term: StateHolder2): Node =
    if (signedTermAt(term).negative) CellRules.createNumber(-1) else CellRules.one()

/** The number of factors of the term [term] points at, its numeric coefficient not counted. */
fun Evaluator2.factorCount(term: StateHolder2): Int = partsOf(term).factors.size

/** The [index]-th factor of the term [term] points at (its numeric coefficient not counted). */
fun Evaluator2.factorAt(term: StateHolder2, index: Int): Node = partsOf(term).factors[index]

/** The number of factors of the term [term] points at (see [factorCount]). */
fun Evaluator2.sizeOf(term: StateHolder2): Int = factorCount(term)

/** The [index]-th factor of the term [term] points at (see [factorAt]). */
fun Evaluator2.operandAt(term: StateHolder2, index: Int): Node = factorAt(term, index)

/** Whether the [index]-th factor of the term [term] points at is a divisor. */
fun Evaluator2.isNegatedAt(term: StateHolder2, index: Int): Boolean = partsOf(term).divisors[index]

/** Whether the [index]-th factor of the term [term] points at multiplies (is not a divisor). */
fun Evaluator2.isNumeratorFactor(term: StateHolder2, index: Int): Boolean = !partsOf(term).divisors[index]

/** The numeric coefficient of the term [term] points at (sign included), as a number or a fraction. */
fun Evaluator2.coefficientOf(term: StateHolder2): Node = rationalNode(partsOf(term).coefficient)

/** The numeric coefficient of the term [term] points at (sign included) as the exact ratio numerator/denominator. */
fun Evaluator2.rationalCoefficient(term: StateHolder2): Interval2 {
    val c = partsOf(term).coefficient
    return Interval2(BigDecimal(c.p), BigDecimal(c.q))
}

/** The numerator of the term [term] points at: its coefficient's numerator times the factors that multiply. */
fun Evaluator2.numeratorOf(term: StateHolder2): Node {
    val parts = partsOf(term)
    var result: Node = CellRules.createNumber(BigDecimal(parts.coefficient.p))
    for (i in parts.factors.indices) {
        if (!parts.divisors[i]) result = multiply(result, parts.factors[i])
    }
    return result
}

/** The denominator of the term [term] points at: its coefficient's denominator times the divisors. */
fun Evaluator2.denominatorOf(term: StateHolder2): Node {
    val parts = partsOf(term)
    var result: Node = CellRules.createNumber(BigDecimal(parts.coefficient.q))
    for (i in parts.factors.indices) {
        if (parts.divisors[i]) result = multiply(result, parts.factors[i])
    }
    return result
}

/** Whether the term [term] points at has a negative coefficient. */
fun Evaluator2.isNegativeTerm(term: StateHolder2): Boolean = partsOf(term).coefficient.p.signum() < 0

/** A cursor on the product of the expression of [cursor] and [factor] ([numerator]) or their quotient. */
fun Evaluator2.multiplyBy(cursor: StateHolder2, numerator: Boolean, factor: Node): StateHolder2 {
    val result = if (numerator) multiply(cursor.state, factor) else divide(cursor.state, factor)
    return StateHolder2(result, 0)
}

/** A cursor on the expression of [cursor] multiplied by the ratio [coefficient]. */
fun Evaluator2.withCoefficient(cursor: StateHolder2, coefficient: Interval2): StateHolder2 {
    val factor = rationalNode(Rational.of(coefficient.numerator(), coefficient.denominator()))
    return StateHolder2(times(factor, cursor.state), 0)
}

/** [a] · [b] kept as a product of factors (see [multiply]). */
fun Evaluator2.multiplyFactors(a: Node, b: Node): Node = multiply(a, b)

/** The least common multiple of the denominators of the numeric coefficients of the terms of [node]. */
fun Evaluator2.commonDenominator(node: Node, deep: Boolean): Node {
    var lcm = BigInteger.ONE
    for (c in termCoefficients(node)) {
        lcm = lcm.divide(lcm.gcd(c.q)).multiply(c.q)
    }
    return CellRules.createNumber(BigDecimal(lcm))
}

/**
 * The greatest common factor of the numeric coefficients of the terms of [node]: the gcd of the numerators
 * over the lcm of the denominators, with the sign of the first term; 1 when a coefficient is 0.
 */
fun Evaluator2.commonFactor(node: Node): Node {
    val coefficients = termCoefficients(node)
    if (coefficients.isEmpty()) return CellRules.one()
    var gcd = BigInteger.ZERO
    var lcm = BigInteger.ONE
    for (c in coefficients) {
        if (c.p.signum() == 0) return CellRules.one()
        gcd = gcd.gcd(c.p)
        lcm = lcm.divide(lcm.gcd(c.q)).multiply(c.q)
    }
    val sign = if (coefficients[0].p.signum() < 0) BigInteger.ONE.negate() else BigInteger.ONE
    return rationalNode(Rational(gcd.multiply(sign), lcm))
}

/** The base of the power [factor], or [factor] itself. */
fun Evaluator2.baseOf(factor: Node): Node {
    if (CellRules.isPower(factor) && factor.getChildCount() == 2) return factor.getChildAt(0)
    return factor
}

/** The exponent of the power [factor], or 1. */
fun Evaluator2.exponentOf(factor: Node): Node {
    if (CellRules.isPower(factor) && factor.getChildCount() == 2) return factor.getChildAt(1)
    return CellRules.one()
}

/** A number node for [value] (see [createNumber]). */
fun Evaluator2.numberNode(value: BigDecimal, alternate: Boolean, locked: Boolean): Node =
    CellRules.createNumber(value, alternate, locked)

/** The value of [node] written as a number where it has a real value, else [node] simplified. */
fun Evaluator2.evaluateNumeric(node: Node): Node = simplify(node, true)

/** The [degree]-th root of [radicand] (see [root]). */
fun Evaluator2.radical(radicand: Node, degree: Node): Node = root(radicand, degree)

/** The floating-point value of [node]. */
fun Evaluator2.toComplex(node: Node): ComplexDouble = evaluate(node)

/** The greatest whole exponent the engine works out exactly (see [power]). */
fun Evaluator2.Companion.maxExponent(): BigDecimal = BigDecimal.valueOf(999)

/**
 * [number] · [node] with a number distributed over the terms of a sum, so that a scaled polynomial stays a sum
 * of terms; anything else is the plain product (see [multiply]).
 */
internal fun Evaluator2.scaleTerms(node: Node, number: Node, divide: Boolean): Node {
    if (!isRationalNode(number) || !(isSumChainNode(node) || isFlatSumNode(node))) {
        return if (divide) divide(node, number) else multiply(node, number)
    }
    var result: Node? = null
    for (signed in signedTerms(node)) {
        val term = if (signed.negative) negate(signed.node.copy(true)) else signed.node.copy(true)
        val scaled = scaleTerm(term, number, divide)
        result = if (result == null) scaled else add(result, scaled)
    }
    return result ?: CellRules.zero()
}

// One term times (or over) a number, its numeric coefficient worked out exactly.
private fun Evaluator2.scaleTerm(term: Node, number: Node, divide: Boolean): Node {
    val parts = TermParts()
    decompose(term, false, parts)
    val value = rationalValue(number)!!
    parts.coefficient = if (divide) parts.coefficient.over(value) else parts.coefficient.times(value)
    var result: Node? = null
    for (i in parts.factors.indices) {
        val factor = parts.factors[i]
        result = when {
            result == null && parts.divisors[i] -> divide(CellRules.one(), factor)
            result == null -> factor
            parts.divisors[i] -> divide(result, factor)
            else -> multiply(result, factor)
        }
    }
    val c = parts.coefficient
    if (result == null) return rationalNode(c)
    if (c.p.signum() == 0) return CellRules.zero()
    if (c.p == c.q) return result
    if (c.p.negate() == c.q) return negate(result)
    return multiply(rationalNode(c), result)
}

/** The numerator of the ratio (its whole part folded in when it has one, as [Interval2.evaluate] reads it). */
fun Interval2.numerator(): BigDecimal {
    val whole = offset ?: return base
    return whole.multiply(step).add(base)
}

/** The denominator of the ratio. */
fun Interval2.denominator(): BigDecimal = step

/** The term index the cursor points at (see [StateHolder2.index]). */
fun StateHolder2.setTerm(index: Int) {
    this.index = index
}

/** The expression the cursor walks (see [StateHolder2.state]). */
fun StateHolder2.expression(): Node = state

/** Whether the engine is in a dry run and callers must work on a fresh copy (see [setDryRun]). */
fun Evaluator2.needsRebuild(): Boolean = builderState.dryRun

/** The number of terms of [node] (see [termCount]). */
fun Evaluator2.childCount(node: Node): Int = termCount(node)

/** The number of factors of the term [term] points at (see [factorCount]). */
fun Evaluator2.countAt(term: StateHolder2): Int = factorCount(term)

/** The [index]-th factor of the term [term] points at (see [factorAt]). */
fun Evaluator2.nodeAt(term: StateHolder2, index: Int): Node = factorAt(term, index)

/** Whether the [index]-th factor of the term [term] points at multiplies: only divisors can vanish to no value. */
fun Evaluator2.isSkipped(term: StateHolder2, index: Int): Boolean = isNumeratorFactor(term, index)

/** [node] simplified (see [simplify]). */
fun Evaluator2.normalize(node: Node): Node = simplify(node)

/**
 * The multiple [count]·[period]: with the whole-number parameter [count] the points a periodic function
 * repeats at (see [root]).
 */
fun Evaluator2.equation(count: Node, period: Node): Node = multiply(count, period)

/** π, the half turn in radians: the period of the functions whose poles the domain search excludes. */
val Evaluator2.root: Node
    get() = CellRules.constant(ActionType2.PI)

/** [node] scaled by 2 to the power [exponent] (so π scaled by 2^−1 is the quarter turn π/2). */
fun Evaluator2.replaceChild(node: Node, exponent: Node): Node? = multiply(node, power(CellRules.two(), exponent))

/** The point [offset] moved by [multiple]: offset + multiple. */
fun Evaluator2.relate(offset: Node, multiple: Node): Node = add(offset, multiple)

/** The angle unit the engine works in (see [Evaluator2.angleUnit]). */
val Evaluator2.defaultAngle: AngleUnit
    get() = angleUnit

/** The decimal arithmetic of the engine (see [decimalMath]). */
val Evaluator2.decimalContext: DecimalMath
    get() = decimalMath()

/** Binds [name] to the whole number [value] (see [Evaluator2.setVariable]). */
fun Evaluator2.setVariable(name: String, value: Int) = setVariable(name, value.toDouble())

/** Whether every solution in [solutions] is a number or an interval, so that the list is a set of reals. */
fun Evaluator2.Companion.isSatisfied(solutions: List<Node>): Boolean =
    solutions.isNotEmpty() && solutions.all { it is IntervalExpression || CellRules.isNumber(it) }

/** [base] raised to [exponent] (see [power]). */
fun Evaluator2.compose(base: Node, exponent: Node): Node = power(base, exponent)

/** The base of the natural exponential, e. */
fun Evaluator2.defaultVariable(): Node = CellRules.constant(ActionType2.EULER)

/** 1 / [a] (see [reciprocal]); the inverse matrix of a square matrix. */
fun Evaluator2.inverse(a: Node): Node = if (a is Grid) MatrixOps(this).invertGaussJordan(a) else reciprocal(a)

/**
 * The term [expression] split into the product of its factors free of [variable] (the factor, with the
 * coefficient) and the product of the others (the remainder, 1 when there are none). A sum of several
 * terms is not split: its factor is 1.
 */
fun Evaluator2.splitFactor(expression: Node, variable: String): FactoredNode {
    if (termCount(expression) != 1) return FactoredNode(CellRules.one(), expression)
    val parts = partsOf(StateHolder2(expression, 0))
    var factor: Node = rationalNode(parts.coefficient)
    var remainder: Node = CellRules.one()
    for (i in parts.factors.indices) {
        val part = parts.factors[i]
        val free = !CellRules.containsVariable(part, variable)
        if (free) {
            factor = if (parts.divisors[i]) divide(factor, part) else multiply(factor, part)
        } else {
            remainder = if (parts.divisors[i]) divide(remainder, part) else multiply(remainder, part)
        }
    }
    return FactoredNode(factor, remainder)
}

/** The exact rational value of the number the cursor [term] points at; a term with a variable part has none. */
fun Evaluator2.degreeOf(term: StateHolder2): Interval2 {
    if (factorCount(term) != 0) throw CalcException(ErrorCode.NOT_SOLVABLE)
    return rationalCoefficient(term)
}

/** Whether the engine keeps results exact (see [isExactMode]). */
val Evaluator2.isExactMode: Boolean
    get() = builderState.exact

/** A number node of [value]; [exact] tells whether it was computed exactly. */
fun Evaluator2.numberOf(value: BigDecimal, exact: Boolean): Node = CellRules.createNumber(value)

/** A new engine that computes with the decimal arithmetic [math]. */
fun Evaluator2.Companion.create(math: DecimalMath): Evaluator2 {
    val engine = Evaluator2()
    engine.builderState.decimalMath = math
    return engine
}

/** The value bound to the variable [name] in the engine ([BuilderState.variables]) as a definition, or null. */
fun Evaluator2.lookup(name: String): FunctionCall? {
    val value = builderState.variables[name] ?: return null
    return FunctionCall(name, value, 0)
}

/** Drops the value bound to the variable [name]. */
fun Evaluator2.removeDefinition(name: String) {
    builderState.variables.remove(name)
}

/** This ratio times [factor] (see [Interval2.multiply]): a degree raised to the power [factor]. */
fun Interval2.evaluate(math: DecimalMath, factor: Interval2): Interval2 = multiply(math, factor)

/** The argument [argument] without its brackets. */
fun Evaluator2.bodyOf(argument: Node): Node = CellRules.unwrap(argument) ?: argument

/** [a] written before [b] as an implicit product (see [CellRules.joinWith]). */
fun Evaluator2.wrap(a: Node, b: Node): Node = CellRules.joinWith(a, b)

/**
 * [a] [op] [b] as the list of results a chain keeps for one step of its evaluation (see [evaluateBinary]);
 * blank and space operators (digit groups written apart) multiply. [chain] is the chain being evaluated.
 */
fun Evaluator2.applyOperator(
    op: ActionType2,
    options: Any?,
    a: Node,
    b: Node,
    repeat: Boolean,
    chain: ExpressionChain?
): MutableList<Any?> {
    val result = if (op == ActionType2.BLANK || op == ActionType2.SPACE) {
        multiply(a, b)
    } else {
        evaluateBinary(op, options, a, b, repeat)
    }
    return arrayListOf(result)
}

/** The exact numeric coefficient of the term [term] points at (see [rationalCoefficient]). */
fun Evaluator2.evaluateState(term: StateHolder2): Interval2 = rationalCoefficient(term)

/** The decimal arithmetic of the engine (see [decimalMath]). */
fun Evaluator2.getMathContext(): DecimalMath = decimalMath()

/** Makes [chain] the chain the engine evaluates now. */
fun Evaluator2.attach(chain: ExpressionChain) {
    builderState.chain = chain
}

/** [node] with the bound variables replaced and simplified (see [tokenize]); [context] is the rule set asked. */
fun Evaluator2.resolveNode(node: Node, context: Any?): Node = CellRules.listToNode(tokenize(node))

private var sharedEngine: Evaluator2? = null

private val defaultEngine = Evaluator2()

/** The engine shared by the scanners; null until one sets it. */
var Evaluator2.Companion.instance: Evaluator2?
    get() = sharedEngine
    set(value) {
        sharedEngine = value
    }

/** An engine with the default settings. */
val Evaluator2.Companion.default: Evaluator2
    get() = defaultEngine

/** A new engine that computes with the decimal arithmetic [math] (see [Evaluator2.Companion.create]). */
fun Evaluator2(math: DecimalMath): Evaluator2 = Evaluator2.create(math)

/** A new engine with the settings of this one and the kind of values [kind] (see [copyWith]). */
fun Evaluator2.copy(kind: ValueKind): Evaluator2 = copyWith(kind)

/** Zero. */
fun Evaluator2.Companion.zeroValue(): BigDecimal = BigDecimal.ZERO

/** An empty place of an expression. */
fun Evaluator2.Companion.emptyNode(): Node = CellRules.emptyNode()

/** The node of no value (undefined). */
fun Evaluator2.Companion.nullNode(): Node = CellRules.undefinedNode()

/** Names the engine's result after the variable [name] (see [BuilderState.variableName]). */
fun Evaluator2.setName(name: String?) {
    builderState.variableName = name
}

/** Whether the engine's result is named (an assignment). */
fun Evaluator2.setNamed(named: Boolean) {
    builderState.named = named
}

/** The number of terms of [node] (see [termCount]). */
fun Evaluator2.countOccurrences(node: Node): Int = termCount(node)

/** The ratio [ratio] as a number or a fraction node. */
fun Evaluator2.nodeOf(ratio: Interval2): Node = rationalNode(Rational.of(ratio.numerator(), ratio.denominator()))

/** The term [term] points at, simplified (see [termOf]). */
fun Evaluator2.evaluate(term: StateHolder2): Node = simplify(termOf(term))

/** Whether [a] and [b], two forms of [expression], are the same node. */
fun Evaluator2.areEqual(expression: Node, a: Node, b: Node): Boolean = CellRules.isEqual(a, b)

/**
 * The values [expression] takes with [variable] set to [value], worked out numerically; null without an
 * expression.
 */
fun Evaluator2.evaluateNode(expression: Node?, variable: String?, value: Node?): MutableList<Node?>? {
    if (expression == null) return null
    val substituted = if (variable != null && value != null) substitute(expression, variable, value) else expression
    return arrayListOf(simplify(substituted, true))
}

/** A cursor on the expression of [term] times ([numerator]) or over [factor] (see [multiplyBy]). */
fun Evaluator2.accumulate(term: StateHolder2, numerator: Boolean, factor: Node): StateHolder2 =
    multiplyBy(term, numerator, factor)

/** A cursor on the expression of [term] multiplied by the collected ratio [block] (see [withCoefficient]). */
fun Evaluator2.reduceState(term: StateHolder2, block: Interval2): StateHolder2 = withCoefficient(term, block)

/** A number node for [value] (see [numberNode]). */
fun Evaluator2.evaluateNumber(value: BigDecimal, alternate: Boolean, locked: Boolean): Node =
    numberNode(value, alternate, locked)

/** A number node for [value] (see [numberNode]). */
fun Evaluator2.number(value: BigDecimal, alternate: Boolean, locked: Boolean): Node = numberNode(value, alternate, locked)

/** The imaginary unit i. */
fun Evaluator2.imaginaryUnit(): Node = CellRules.constant(ActionType2.IMAGINARY)

/** A number node for [value]. */
fun Evaluator2.Companion.createNumberNode(value: BigDecimal): Node = CellRules.createNumber(value)

/** π/2, the limit of the arc tangent at plus infinity (in radians). */
fun Evaluator2.Companion.positiveLimitAngle(): Node = CellRules.createNumber(DecimalMath.halfPi)

/** −π/2, the limit of the arc tangent at minus infinity (in radians). */
fun Evaluator2.Companion.negativeLimitAngle(): Node = CellRules.createNumber(DecimalMath.negHalfPi)

/** The values of [node] (see [evaluateList]). */
fun Evaluator2.evaluateAll(node: Node): List<Node>? = evaluateList(node)

/** Whether the engine reports its steps: the opposite of quiet (see [setQuiet]). */
fun Evaluator2.setVerbose(verbose: Boolean) = setQuiet(!verbose)

/** The decimal arithmetic of the engine (see [decimalMath]). */
val Evaluator2.math: DecimalMath
    get() = decimalMath()

/** [node] without the empty operand a leading operator leaves (see [CellRules.removeLeadingOperator]). */
fun Evaluator2.startsWithOperator(node: Node?): Node = CellRules.removeLeadingOperator(node)

/** The number of arguments of the function node [node]. */
fun Evaluator2.getArgCount(node: Node?): Int = node?.getChildCount() ?: 0

/** [node] with the bound variables replaced and simplified (see [resolveNode]). */
fun Evaluator2.resolve(node: Node?): Node = resolveNode(node ?: throw CalcException(ErrorCode.INVALID_EXPRESSION), null)

/** [a] scaled by [factor] (see [multiply]). */
fun Evaluator2.scale(a: Node, factor: Node): Node = multiply(a, factor)

// A polynomial: each monomial (symbol names with their exponents, sorted) with its rational coefficient.
private typealias Polynomial = MutableMap<List<Pair<String, Int>>, Rational>

private fun constantPolynomial(r: Rational): Polynomial = mutableMapOf(emptyList<Pair<String, Int>>() to r)

private fun addPolynomials(a: Polynomial, b: Polynomial, negative: Boolean): Polynomial {
    val result: Polynomial = LinkedHashMap(a)
    for ((monomial, c) in b) {
        val sum = (result[monomial] ?: Rational(BigInteger.ZERO, BigInteger.ONE)).plus(if (negative) c.negate() else c)
        if (sum.p.signum() == 0) result.remove(monomial) else result[monomial] = sum
    }
    return result
}

private fun multiplyPolynomials(a: Polynomial, b: Polynomial): Polynomial {
    var result: Polynomial = LinkedHashMap()
    for ((m1, c1) in a) for ((m2, c2) in b) {
        val exponents = java.util.TreeMap<String, Int>()
        for ((name, k) in m1 + m2) exponents[name] = (exponents[name] ?: 0) + k
        result = addPolynomials(result, mutableMapOf(exponents.toList() to c1.times(c2)), false)
    }
    return result
}

// [node] as a polynomial in its symbols with rational coefficients; null when it is not one.
private fun polynomialOf(node: Node): Polynomial? {
    rationalValue(node)?.let { return constantPolynomial(it) }
    if (CellRules.isSymbol(node)) return mutableMapOf(listOf(CellRules.variableName(node) to 1) to Rational.ONE)
    if (CellRules.isPlaceholder(node) && node.getChildCount() == 1) return polynomialOf(node.getChildAt(0))
    if ((CellRules.isOperator(node, ActionType2.NEGATE) || CellRules.isOperator(node, ActionType2.NEGATION)) && node.getChildCount() == 1) {
        return addPolynomials(LinkedHashMap(), polynomialOf(node.getChildAt(0)) ?: return null, true)
    }
    if ((CellRules.isOperator(node, ActionType2.POWER) || CellRules.isFraction(node)) && node.getChildCount() == 2) {
        return polynomialOp(polynomialOf(node.getChildAt(0)) ?: return null,
            if (CellRules.isFraction(node)) ActionType2.DIVIDE else ActionType2.POWER, node.getChildAt(1))
    }
    if (node !is ExpressionChain || !isChainOf(node) { isSumOperator(it) || isProductOperator(it) || it == ActionType2.POWER || it == ActionType2.POW }) {
        return if (node is ExpressionChain && node.operatorCount() == 0 && node.getChildCount() == 1) polynomialOf(node.getChildAt(0)) else null
    }
    // powers first (from the right), then × and ÷, then + and −
    val operands = ArrayList<Node>()
    val values = ArrayList<Polynomial?>()
    for (i in 0 until node.getChildCount()) {
        operands.add(node.getChildAt(i))
        values.add(if (i == 0 && CellRules.isEmpty(node.getChildAt(0))) LinkedHashMap() else null)
    }
    val operators = ArrayList<ActionType2>()
    for (i in 0 until node.operatorCount()) operators.add(node.getOperator(i))
    var i = operators.size - 1
    while (i >= 0) {
        if (operators[i] == ActionType2.POWER || operators[i] == ActionType2.POW) {
            values[i] = polynomialOp(values[i] ?: polynomialOf(operands[i]) ?: return null, ActionType2.POWER,
                values[i + 1]?.let { constantNodeOf(it) } ?: operands[i + 1]) ?: return null
            operands.removeAt(i + 1); values.removeAt(i + 1); operators.removeAt(i)
        }
        i--
    }
    var result: Polynomial = values[0] ?: polynomialOf(operands[0]) ?: return null
    var term: Polynomial = result
    var sum: Polynomial = LinkedHashMap()
    var negative = false
    for (j in operators.indices) {
        val op = operators[j]
        if (isSumOperator(op)) {
            sum = addPolynomials(sum, term, negative)
            negative = isMinusOperator(op)
            term = values[j + 1] ?: polynomialOf(operands[j + 1]) ?: return null
        } else if (op == ActionType2.DIVIDE) {
            term = polynomialOp(term, ActionType2.DIVIDE, values[j + 1]?.let { constantNodeOf(it) } ?: operands[j + 1]) ?: return null
        } else {
            term = multiplyPolynomials(term, values[j + 1] ?: polynomialOf(operands[j + 1]) ?: return null)
        }
    }
    result = addPolynomials(sum, term, negative)
    return result
}

// The constant polynomial [p] as a number node; null when it has a symbol.
private fun constantNodeOf(p: Polynomial): Node? {
    if (p.isEmpty()) return CellRules.zero()
    if (p.size != 1) return null
    return p[emptyList()]?.let { rationalNode(it) }
}

// [a] divided by the rational [b], or raised to the whole exponent [b] (0 to 99); null otherwise.
private fun polynomialOp(a: Polynomial, op: ActionType2, b: Node): Polynomial? {
    val r = rationalValue(b) ?: return null
    if (op == ActionType2.DIVIDE) {
        if (r.p.signum() == 0) return null
        return multiplyPolynomials(a, constantPolynomial(Rational.ONE.over(r)))
    }
    if (r.q != BigInteger.ONE || r.p.signum() < 0 || r.p > BigInteger.valueOf(99)) return null
    var result = constantPolynomial(Rational.ONE)
    for (k in 0 until r.p.toInt()) result = multiplyPolynomials(result, a)
    return result
}

/**
 * [node] multiplied out as a sum of terms, highest degree first, each a rational coefficient times powers of
 * symbols (x^2 − 4·x + 3); null when [node] is not a polynomial.
 */
internal fun Evaluator2.expandedPolynomial(node: Node): Node? {
    val polynomial = polynomialOf(node) ?: return null
    var result: Node? = null
    for ((monomial, c) in polynomial.entries.sortedByDescending { e -> e.key.sumOf { it.second } }) {
        var factors: Node? = null
        for ((name, k) in monomial) {
            val factor = power(CellRules.createSymbol(name), CellRules.createNumber(k))
            factors = if (factors == null) factor else multiply(factors, factor)
        }
        val magnitude = if (c.p.signum() < 0) c.negate() else c
        val term = if (factors == null) rationalNode(magnitude) else multiply(rationalNode(magnitude), factors)
        result = when {
            result == null -> if (c.p.signum() < 0) negate(term) else term
            c.p.signum() < 0 -> subtract(result, term)
            else -> add(result, term)
        }
    }
    return result ?: CellRules.zero()
}
