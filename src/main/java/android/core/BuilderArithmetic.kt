package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

/*
 * Node arithmetic of the engine ([Builder]): numbers are combined exactly (to 34 significant digits
 * where a quotient does not terminate), anything else becomes an operation node. Trivial operands
 * (0 and 1) are folded away.
 */

private val ARITHMETIC_CONTEXT: MathContext = MathContext.DECIMAL128

private fun numberOf(n: Node): BigDecimal? = if (CellRules.isNumber(n)) CellRules.getBigDecimal(n) else null

private fun numberNode(value: BigDecimal): Node = CellRules.createNumber(value.stripTrailingZeros())

/** [a] + [b]; matrices of one size are added entry by entry. */
fun Evaluator2.add(a: Node, b: Node): Node {
    if (a is Grid && b is Grid) return entrywise(a, b) { p, q -> add(p, q) }
    fractionOperation(a, b, { p, q -> add(p, q) }) { r, s -> reducedFraction(r[0] * s[1] + s[0] * r[1], r[1] * s[1]) }?.let { return it }
    val x = numberOf(a)
    val y = numberOf(b)
    if (x != null && y != null) return numberNode(x.add(y))
    if (x != null && x.signum() == 0) return b
    if (y != null && y.signum() == 0) return a
    return sumChain(a, ActionType2.ADD, b)
}

/** [a] − [b]; matrices of one size are subtracted entry by entry. */
fun Evaluator2.subtract(a: Node, b: Node): Node {
    if (a is Grid && b is Grid) return entrywise(a, b) { p, q -> subtract(p, q) }
    fractionOperation(a, b, { p, q -> subtract(p, q) }) { r, s -> reducedFraction(r[0] * s[1] - s[0] * r[1], r[1] * s[1]) }?.let { return it }
    val x = numberOf(a)
    val y = numberOf(b)
    if (x != null && y != null) return numberNode(x.subtract(y))
    if (y != null && y.signum() == 0) return a
    if (x != null && x.signum() == 0) return negate(b)
    return sumChain(a, ActionType2.SUBTRACT, b)
}

/** [a] · [b]; two matrices give the matrix product, a number and a matrix the scaled matrix. */
fun Evaluator2.multiply(a: Node, b: Node): Node {
    if (a is Grid && b is Grid) return matrixProduct(a, b)
    if (a is Grid && b !is Grid) return scaled(a) { multiply(it, b) }
    if (b is Grid && a !is Grid) return scaled(b) { multiply(a, it) }
    fractionOperation(a, b, { p, q -> multiply(p, q) }) { r, s -> reducedFraction(r[0] * s[0], r[1] * s[1]) }?.let { return it }
    val x = numberOf(a)
    val y = numberOf(b)
    if (x != null && y != null) return numberNode(x.multiply(y))
    if ((x != null && x.signum() == 0) || (y != null && y.signum() == 0)) return CellRules.zero()
    if (x != null && x.compareTo(BigDecimal.ONE) == 0) return b
    if (y != null && y.compareTo(BigDecimal.ONE) == 0) return a
    return CellRules.makeOperation(a, ActionType2.MULTIPLY, b)
}

/** [a] / [b]; a quotient of numbers that does not terminate stays a fraction when both are whole numbers. */
fun Evaluator2.divide(a: Node, b: Node): Node {
    fractionOperation(a, b, { p, q -> divide(p, q) }) { r, s ->
        if (s[0].signum() == 0) throw CalcException(ErrorCode.ARITHMETIC)
        reducedFraction(r[0] * s[1], r[1] * s[0])
    }?.let { return it }
    val x = numberOf(a)
    val y = numberOf(b)
    if (y != null && y.signum() == 0) throw CalcException(ErrorCode.ARITHMETIC)
    if (y != null && y.compareTo(BigDecimal.ONE) == 0) return a
    if (x != null && y != null) {
        try {
            return numberNode(x.divide(y))
        } catch (e: ArithmeticException) {
            if (isWhole(x) && isWhole(y)) {
                return reducedFraction(x.toBigIntegerExact(), y.toBigIntegerExact())
            }
            return numberNode(x.divide(y, ARITHMETIC_CONTEXT))
        }
    }
    if (x != null && x.signum() == 0) return CellRules.zero()
    return CellRules.makeOperation(a, ActionType2.DIVIDE, b)
}

// A sum is one flat chain as typed (2·x + 3 − 7), products in it written inline: the solver reads the terms
// and their factors from such a chain. A sum as the right operand stays a chain of its own.
private fun sumChain(a: Node, op: ActionType2, b: Node): Node {
    val aFlat = a !is ExpressionChain || isProductChainNode(a) || isSumChainNode(a) || isFlatSumNode(a)
    if (!aFlat || (b is ExpressionChain && !isProductChainNode(b))) return CellRules.makeOperation(a, op, b)
    val chain = ExpressionChain()
    appendFlat(chain, a)
    chain.appendOperator(op)
    appendFlat(chain, b)
    return chain
}

private fun appendFlat(chain: ExpressionChain, n: Node) {
    if (n !is ExpressionChain) return chain.appendOperand(n)
    for (i in 0 until n.getChildCount()) {
        if (i > 0) chain.appendOperator(n.getOperator(i - 1))
        chain.appendOperand(n.getChildAt(i).copy(true))
    }
}

/** −[a]. */
fun Evaluator2.negate(a: Node): Node {
    if (CellRules.isRationalNumber(a)) ratioOf(a)?.let { return reducedFraction(it[0].negate(), it[1]) }
    return CellRules.createNegation(a)
}

/** 1 / [a]. */
fun Evaluator2.reciprocal(a: Node): Node {
    return divide(CellRules.one(), a)
}

/** [base] raised to [exponent]; a number to a whole power is computed exactly. */
fun Evaluator2.power(base: Node, exponent: Node): Node {
    val x = numberOf(base)
    val n = numberOf(exponent)
    if (n != null && n.signum() == 0) return CellRules.one()
    if (n != null && n.compareTo(BigDecimal.ONE) == 0) return base
    if (x != null && n != null && isWhole(n) && n.abs() <= BigDecimal.valueOf(999)) {
        val power = n.abs().toInt()
        val value = x.pow(power)
        return if (n.signum() > 0) numberNode(value) else divide(CellRules.one(), numberNode(value))
    }
    val r = if (CellRules.isRationalNumber(base)) ratioOf(base) else null
    if (r != null && n != null && isWhole(n) && n.abs() <= BigDecimal.valueOf(999)) {
        val power = n.abs().toInt()
        val p = r[0].pow(power)
        val q = r[1].pow(power)
        return if (n.signum() > 0) reducedFraction(p, q) else reducedFraction(q, p)
    }
    return CellRules.power(base, exponent)
}

/** The [degree]-th root of [radicand], written as the power radicand^(1/degree). */
fun Evaluator2.root(radicand: Node, degree: Node): Node {
    val x = numberOf(radicand)
    val n = numberOf(degree)
    if (x != null && n != null && isWhole(n) && n.signum() > 0 && x.signum() >= 0) {
        val root = exactRoot(x, n.toInt())
        if (root != null) return numberNode(root)
    }
    // an even root of a negative number has no real value (the solver reads this error as "the roots are complex")
    if (x != null && n != null && isWhole(n) && x.signum() < 0 && n.toInt() % 2 == 0 && !isComplexEnabled()) {
        throw CalcException(ErrorCode.COMPLEX_RESULT)
    }
    return power(radicand, reciprocal(degree))
}

/** The natural logarithm of [a]; ln 1 = 0. */
fun Evaluator2.ln(a: Node): Node {
    val x = numberOf(a)
    if (x != null && x.compareTo(BigDecimal.ONE) == 0) return CellRules.zero()
    if (x != null && x.signum() <= 0) throw CalcException(ErrorCode.ARITHMETIC)
    return CellRules.createOperator(ActionType2.LN, a)
}

/** [a] · [b] (see [multiply]); a number multiplies each term of a sum. */
fun Evaluator2.times(a: Node, b: Node): Node = when {
    isSumChainNode(a) && isRationalNode(b) -> scaleTerms(a, b, false)
    isSumChainNode(b) && isRationalNode(a) -> scaleTerms(b, a, false)
    else -> multiply(a, b)
}

/** [a] · [b] (another name of [multiply]). */
fun Evaluator2.product(a: Node, b: Node): Node = multiply(a, b)

/** [a] − [b] (another name of [subtract]). */
fun Evaluator2.minus(a: Node, b: Node): Node = subtract(a, b)

/** [a] − [b] (another name of [subtract]). */
fun Evaluator2.difference(a: Node, b: Node): Node = subtract(a, b)

/** [a] − [b] (another name of [subtract]): the difference of the two sides of a relation. */
fun Evaluator2.combine(a: Node, b: Node): Node = subtract(a, b)

/** [a] + [b] (another name of [add]); [expand] is passed by callers that expand the sum later. */
fun Evaluator2.sum(a: Node, b: Node, expand: Boolean = false): Node = add(a, b)

/** [a] / [b] (see [divide]); a number divides each term of a sum; [exact] is passed by callers that keep fractions. */
fun Evaluator2.quotient(a: Node, b: Node, exact: Boolean = false): Node = scaleTerms(a, b, true)

/** [base] raised to [exponent] (another name of [power]). */
fun Evaluator2.raise(base: Node, exponent: Node): Node = power(base, exponent)

// The matrix product a·b.
private fun Evaluator2.matrixProduct(a: Grid, b: Grid): Grid {
    val rows = a.rowCount()
    val inner = a.columnCount(false)
    val columns = b.columnCount(false)
    if (inner != b.rowCount()) throw CalcException(ErrorCode.PRODUCT_SIZE_MISMATCH)
    val result = Grid()
    result.resize(rows, columns)
    for (r in 0 until rows) {
        for (c in 0 until columns) {
            var cell: Node = CellRules.zero()
            for (k in 0 until inner) {
                cell = add(cell, multiply(a.getCellAt(r, k), b.getCellAt(k, c)))
            }
            result.setCellAt(r, c, cell)
        }
    }
    return result
}

// The matrix of op(a[r][c], b[r][c]) for matrices of one size.
private fun entrywise(a: Grid, b: Grid, op: (Node, Node) -> Node): Grid {
    val rows = a.rowCount()
    val columns = a.columnCount(false)
    if (rows != b.rowCount() || columns != b.columnCount(false)) throw CalcException(ErrorCode.SIZE_MISMATCH)
    val result = Grid()
    result.resize(rows, columns)
    for (r in 0 until rows) {
        for (c in 0 until columns) {
            result.setCellAt(r, c, op(a.getCellAt(r, c), b.getCellAt(r, c)))
        }
    }
    return result
}

// The matrix of op(m[r][c]).
private fun scaled(m: Grid, op: (Node) -> Node): Grid {
    val rows = m.rowCount()
    val columns = m.columnCount(false)
    val result = Grid()
    result.resize(rows, columns)
    for (r in 0 until rows) {
        for (c in 0 until columns) {
            result.setCellAt(r, c, op(m.getCellAt(r, c)))
        }
    }
    return result
}

private fun isWhole(value: BigDecimal): Boolean = value.signum() == 0 || value.stripTrailingZeros().scale() <= 0

// [a] op [b] when one of them is a fraction of numbers: computed exactly ([exact] of the numerators and
// denominators) when both are whole numbers or fractions of whole numbers, else [op] of their decimal values;
// null when neither is such a fraction or the other is no number.
private fun fractionOperation(
    a: Node, b: Node, op: (Node, Node) -> Node, exact: (Array<BigInteger>, Array<BigInteger>) -> Node
): Node? {
    if (!CellRules.isRationalNumber(a) && !CellRules.isRationalNumber(b)) return null
    val r = ratioOf(a)
    val s = ratioOf(b)
    if (r != null && s != null) return exact(r, s)
    val x = decimalOf(a) ?: return null
    val y = decimalOf(b) ?: return null
    return op(numberNode(x), numberNode(y))
}

// Numerator and denominator of a whole number or a fraction of whole numbers, else null.
private fun ratioOf(n: Node): Array<BigInteger>? {
    val x = numberOf(n)
    if (x != null) return if (isWhole(x)) arrayOf(x.toBigIntegerExact(), BigInteger.ONE) else null
    if (!CellRules.isRationalNumber(n)) return null
    val p = CellRules.getBigDecimal(CellRules.numeratorOf(n))
    val q = CellRules.getBigDecimal(CellRules.denominatorOf(n))
    if (!isWhole(p) || !isWhole(q) || q.signum() == 0) return null
    return arrayOf(p.toBigIntegerExact(), q.toBigIntegerExact())
}

// The value of a number or of a fraction of numbers (to 34 significant digits), else null.
private fun decimalOf(n: Node): BigDecimal? {
    numberOf(n)?.let { return it }
    if (!CellRules.isRationalNumber(n)) return null
    return CellRules.getBigDecimal(CellRules.numeratorOf(n)).divide(CellRules.getBigDecimal(CellRules.denominatorOf(n)), ARITHMETIC_CONTEXT)
}

// The fraction p/q in lowest terms with a positive denominator.
internal fun reducedFraction(p: BigInteger, q: BigInteger): Node {
    var numerator = p
    var denominator = q
    val gcd = numerator.gcd(denominator)
    numerator = numerator.divide(gcd)
    denominator = denominator.divide(gcd)
    if (denominator.signum() < 0) {
        numerator = numerator.negate()
        denominator = denominator.negate()
    }
    if (denominator == BigInteger.ONE) return numberNode(BigDecimal(numerator))
    return CellRules.fraction(numberNode(BigDecimal(numerator)), numberNode(BigDecimal(denominator)))
}

// The exact n-th root of a non-negative number, or null when it is not a terminating decimal.
private fun exactRoot(value: BigDecimal, n: Int): BigDecimal? {
    if (n == 1) return value
    val guess = BigDecimal.valueOf(Math.pow(value.toDouble(), 1.0 / n)).round(MathContext(15)).stripTrailingZeros()
    return if (guess.pow(n).compareTo(value) == 0) guess else null
}
