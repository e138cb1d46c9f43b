package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

/*
 * Operations of the engine ([Builder]) as the classic calculator ([CalculatorController]) calls them: an operator
 * key with its operands. Arithmetic goes through the node arithmetic of BuilderArithmetic.kt; what that leaves
 * inexact (roots, powers, logarithms) and the functions that have no exact form are taken for real numbers in the
 * engine's decimal arithmetic ([decimalMath]) at its precision, angles in the engine's angle unit.
 */

private val HUNDRED: BigDecimal = BigDecimal.valueOf(100)

private fun number(value: BigDecimal): Node = CellRules.createNumber(value.stripTrailingZeros())

private fun number(value: Int): Node = CellRules.createNumber(value)

/** The value of [x], a number or a fraction of numbers, as a real number; anything else is refused. */
private fun Evaluator2.realArgument(x: Node): BigDecimal {
    if (CellRules.isRationalNumber(x)) {
        val context = MathContext(decimalMath.getMathContext().precision + GUARD_DIGITS)
        return CellRules.getBigDecimal(CellRules.numeratorOf(x)).divide(CellRules.getBigDecimal(CellRules.denominatorOf(x)), context)
    }
    if (!CellRules.isNumber(x)) {
        throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
    }
    return CellRules.getBigDecimal(x)
}

/** Digits the functions are taken with beyond the engine's precision. */
private const val GUARD_DIGITS = 6

/** Decimal arithmetic like the engine's ([decimalMath]) with guard digits beyond its precision. */
private fun Evaluator2.extended(): DecimalMath {
    val math = DecimalMath()
    math.configure(null, false, decimalMath.getMathContext().precision + GUARD_DIGITS, 9, false)
    return math
}

/** A number node of [value] rounded to the engine's precision. */
private fun Evaluator2.rounded(value: BigDecimal): Node = number(value.round(decimalMath.getMathContext()))

/** [f] of the real number [x] in the engine's decimal arithmetic. */
private fun Evaluator2.decimal(x: Node, f: DecimalMath.(BigDecimal) -> BigDecimal): Node =
    rounded(extended().f(realArgument(x)))

/** [f] (sin or cos of an angle in the engine's unit) in [math]; a value below the engine's last digit is zero. */
private fun Evaluator2.trigonometric(math: DecimalMath, x: Node, f: DecimalMath.(BigDecimal) -> BigDecimal): BigDecimal {
    val value = math.f(realArgument(x))
    val unit = BigDecimal.ONE.movePointLeft(decimalMath.getMathContext().precision + GUARD_DIGITS / 2)
    return if (value.abs() < unit) BigDecimal.ZERO else value
}

/** tan of the angle [x]: sin / cos, undefined where cos is zero. */
private fun Evaluator2.tangent(x: Node): Node {
    val math = extended()
    val cos = trigonometric(math, x) { cos(it, angleUnit) }
    if (cos.signum() == 0) {
        throw CalcException(ErrorCode.DOMAIN_ERROR)
    }
    return rounded(math.divide(trigonometric(math, x) { sin(it, angleUnit) }, cos))
}

/**
 * [exact], the node arithmetic's result for [a] and [b], unless it left a power of numbers; then [f] of the real
 * numbers [a] and [b] in the engine's decimal arithmetic. In complex mode a negative [a] that [f] refuses keeps [exact].
 */
private fun Evaluator2.decimal(exact: Node, a: Node, b: Node, f: DecimalMath.(BigDecimal, BigDecimal) -> BigDecimal): Node {
    if (!CellRules.isOperator(exact, ActionType2.POWER) || !isReal(a) || !isReal(b)) {
        return exact
    }
    return try {
        rounded(extended().f(realArgument(a), realArgument(b)))
    } catch (e: CalcException) {
        if (!complexAllowed || realArgument(a).signum() >= 0) throw e
        exact
    }
}

/** Whether [x] is a number or a fraction of numbers. */
private fun isReal(x: Node): Boolean = CellRules.isNumber(x) || CellRules.isRationalNumber(x)

/**
 * [op] of the bits of the whole numbers [a] and [b] >= 0. The engine is told no word size or signedness of the
 * number bases, so only the operators that need neither (and, or, exclusive or) are taken.
 */
private fun bitwise(a: Node, b: Node, op: (BigInteger, BigInteger) -> BigInteger): Node {
    val x = CellRules.getBigDecimal(a)
    val y = CellRules.getBigDecimal(b)
    val p = try {
        x.toBigIntegerExact()
    } catch (e: ArithmeticException) {
        throw CalcException(ErrorCode.NOT_INTEGER)
    }
    val q = try {
        y.toBigIntegerExact()
    } catch (e: ArithmeticException) {
        throw CalcException(ErrorCode.NOT_INTEGER)
    }
    if (p.signum() < 0 || q.signum() < 0) {
        throw CalcException(ErrorCode.OUT_OF_RANGE)
    }
    return number(BigDecimal(op(p, q)))
}

/** [a] [op] [b] for a binary operator key; [repeat] marks the repetition of the last operation. */
fun Evaluator2.evaluateBinary(op: ActionType2, context: Any?, a: Node, b: Node, repeat: Boolean): Node =
    when (op) {
        ActionType2.ADD, ActionType2.PLUS -> add(a, b)
        ActionType2.SUBTRACT, ActionType2.MINUS -> subtract(a, b)
        ActionType2.MULTIPLY, ActionType2.TIMES, ActionType2.IMPLICIT_MULTIPLY, ActionType2.IMPLICIT -> multiply(a, b)
        ActionType2.DIVIDE -> divide(a, b)
        ActionType2.POWER, ActionType2.POW, ActionType2.EXPONENTIATION -> decimal(power(a, b), a, b) { x, y -> pow(x, y) }
        ActionType2.NTH_ROOT, ActionType2.ROOT -> decimal(root(a, b), a, b) { x, n -> nthRoot(x, n) }
        ActionType2.LOG_BASE -> rounded(extended().log(realArgument(a), realArgument(b)))
        ActionType2.BITWISE_AND -> bitwise(a, b) { x, y -> x.and(y) }
        ActionType2.BITWISE_OR -> bitwise(a, b) { x, y -> x.or(y) }
        ActionType2.BITWISE_XOR -> bitwise(a, b) { x, y -> x.xor(y) }
        else -> throw CalcException(ErrorCode.UNSUPPORTED)
    }

/** [op] applied to [x] for a key that takes one operand. */
fun Evaluator2.evaluateUnary(op: ActionType2, context: Any?, x: Node): Node = when (op) {
    ActionType2.NEGATE, ActionType2.NEGATION -> negate(x)
    ActionType2.SQUARE -> multiply(x, x)
    ActionType2.CUBE -> multiply(multiply(x, x), x)
    ActionType2.SQRT, ActionType2.SQUARE_ROOT -> evaluateBinary(ActionType2.ROOT, context, x, number(2), false)
    ActionType2.CUBE_ROOT -> evaluateBinary(ActionType2.ROOT, context, x, number(3), false)
    ActionType2.RECIPROCAL -> reciprocal(x)
    ActionType2.PERCENT -> divide(x, number(HUNDRED))
    ActionType2.TEN_POWER -> evaluateBinary(ActionType2.POWER, context, number(10), x, false)
    ActionType2.LN -> decimal(x) { ln(it) }
    ActionType2.LOG, ActionType2.LOG10 -> decimal(x) { log10(it) }
    ActionType2.EXP, ActionType2.E_POWER -> decimal(x) { exp(it) }
    ActionType2.ABS -> if (isReal(x) && realArgument(x).signum() < 0) negate(x) else x
    ActionType2.FACTORIAL -> factorial(x)
    ActionType2.SIN -> rounded(trigonometric(extended(), x) { sin(it, angleUnit) })
    ActionType2.COS -> rounded(trigonometric(extended(), x) { cos(it, angleUnit) })
    ActionType2.TAN -> tangent(x)
    ActionType2.ARCSIN -> decimal(x) { fromRadians(asin(it), angleUnit) }
    ActionType2.ARCCOS -> decimal(x) { fromRadians(acos(it), angleUnit) }
    ActionType2.ARCTAN -> decimal(x) { fromRadians(atan(it), angleUnit) }
    ActionType2.SINH -> decimal(x) { sinh(it) }
    ActionType2.COSH -> decimal(x) { cosh(it) }
    ActionType2.TANH -> decimal(x) { tanh(it) }
    ActionType2.ARSINH -> decimal(x) { asinh(it) }
    ActionType2.ARCOSH -> decimal(x) { acosh(it) }
    ActionType2.ARTANH -> decimal(x) { atanh(it) }
    else -> throw CalcException(ErrorCode.UNSUPPORTED)
}

/** n! of a whole number n >= 0. */
private fun factorial(x: Node): Node {
    if (!CellRules.isNumber(x)) {
        throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
    }
    val n = try {
        CellRules.getBigDecimal(x).intValueExact()
    } catch (e: ArithmeticException) {
        throw CalcException(ErrorCode.NOT_INTEGER)
    }
    if (n < 0 || n > 10000) {
        throw CalcException(ErrorCode.OUT_OF_RANGE)
    }
    var result = BigInteger.ONE
    for (k in 2..n) {
        result = result.multiply(BigInteger.valueOf(k.toLong()))
    }
    return number(BigDecimal(result))
}

/** The value of a constant key. */
fun Evaluator2.evaluateConstant(op: ActionType2, context: Any?): Node = when (op) {
    ActionType2.PI -> number(DecimalMath.pi.round(decimalMath.getMathContext()))
    ActionType2.EULER -> number(DecimalMath.alpha.round(decimalMath.getMathContext()))
    ActionType2.IMAGINARY -> CellRules.constant(ActionType2.IMAGINARY)
    else -> throw CalcException(ErrorCode.UNSUPPORTED)
}

/** [x], an angle in [from], expressed in [to]. */
fun Evaluator2.convertAngle(x: Node, from: AngleUnit, to: AngleUnit): Node {
    if (from == to) {
        return x
    }
    return decimal(x) { convertUnit(it, from, to) }
}

/** A number node of [value]; [precision] and [exact] tell how it was typed. */
fun Evaluator2.numberOf(value: BigDecimal, precision: Any?, exact: Boolean): Node = number(value)

/** [node] in [base]: numbers hold their values, the base only tells how they are shown. */
fun Evaluator2.convertBase(node: Node, base: NumberBase): Node = node

/** Refuses an expression that holds a function the engine does not allow. */
fun Evaluator2.validate(node: Node) {
    if (!isAllowedExpression(node)) {
        throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
    }
}
