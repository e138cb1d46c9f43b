package android.core

import java.math.BigDecimal
import java.math.BigInteger

/*
 * Operations of the engine ([Builder]) as the classic calculator ([CalculatorController]) calls them: an operator
 * key with its operands. Arithmetic goes through the node arithmetic of BuilderArithmetic.kt; functions that have
 * no exact form are taken numerically (double precision) in the engine's angle unit.
 */

private val HUNDRED: BigDecimal = BigDecimal.valueOf(100)

private fun number(value: BigDecimal): Node = CellRules.createNumber(value.stripTrailingZeros())

private fun number(value: Int): Node = CellRules.createNumber(value)

/** The value of [x] as a double, for the functions taken numerically. */
private fun Evaluator2.numericArgument(x: Node): ComplexDouble {
    if (!CellRules.isNumber(x)) {
        throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
    }
    return ComplexDouble(CellRules.getBigDecimal(x).toDouble(), 0.0)
}

/** A numeric result as a number node; a complex or undefined one is an error. */
private fun numericResult(value: ComplexDouble): Node {
    if (value.isNaN() || value.isInfinite()) {
        throw CalcException(ErrorCode.DOMAIN_ERROR)
    }
    if (value.imaginary != 0.0) {
        throw CalcException(ErrorCode.COMPLEX_RESULT)
    }
    return number(BigDecimal(value.real))
}

/** [a] [op] [b] for a binary operator key; [repeat] marks the repetition of the last operation. */
fun Evaluator2.evaluateBinary(op: ActionType2, context: Any?, a: Node, b: Node, repeat: Boolean): Node =
    when (op) {
        ActionType2.ADD, ActionType2.PLUS -> add(a, b)
        ActionType2.SUBTRACT, ActionType2.MINUS -> subtract(a, b)
        ActionType2.MULTIPLY, ActionType2.TIMES, ActionType2.IMPLICIT_MULTIPLY, ActionType2.IMPLICIT -> multiply(a, b)
        ActionType2.DIVIDE -> divide(a, b)
        ActionType2.POWER, ActionType2.POW, ActionType2.EXPONENTIATION -> power(a, b)
        ActionType2.NTH_ROOT, ActionType2.ROOT -> root(a, b)
        ActionType2.LOG_BASE -> divide(ln(a), ln(b))
        else -> throw CalcException(ErrorCode.UNSUPPORTED)
    }

/** [op] applied to [x] for a key that takes one operand. */
fun Evaluator2.evaluateUnary(op: ActionType2, context: Any?, x: Node): Node = when (op) {
    ActionType2.NEGATE, ActionType2.NEGATION -> negate(x)
    ActionType2.SQUARE -> multiply(x, x)
    ActionType2.CUBE -> multiply(multiply(x, x), x)
    ActionType2.SQRT, ActionType2.SQUARE_ROOT -> root(x, number(2))
    ActionType2.CUBE_ROOT -> root(x, number(3))
    ActionType2.RECIPROCAL -> reciprocal(x)
    ActionType2.PERCENT -> divide(x, number(HUNDRED))
    ActionType2.TEN_POWER -> power(number(10), x)
    ActionType2.LN -> ln(x)
    ActionType2.LOG, ActionType2.LOG10 -> numericResult(log10Of(numericArgument(x)))
    ActionType2.EXP, ActionType2.E_POWER -> numericResult(power(ComplexDouble.E, numericArgument(x)))
    ActionType2.ABS -> if (CellRules.isNumber(x) && CellRules.getBigDecimal(x).signum() < 0) negate(x) else x
    ActionType2.FACTORIAL -> factorial(x)
    ActionType2.SIN -> numericResult(sinOf(numericArgument(x)))
    ActionType2.COS -> numericResult(cosOf(numericArgument(x)))
    ActionType2.TAN -> numericResult(tanOf(numericArgument(x)))
    ActionType2.ARCSIN -> numericResult(asinOf(numericArgument(x)))
    ActionType2.ARCCOS -> numericResult(acosOf(numericArgument(x)))
    ActionType2.ARCTAN -> numericResult(atanOf(numericArgument(x)))
    ActionType2.SINH -> numericResult(sinhOf(numericArgument(x)))
    ActionType2.COSH -> numericResult(coshOf(numericArgument(x)))
    ActionType2.TANH -> numericResult(tanhOf(numericArgument(x)))
    ActionType2.ARSINH -> numericResult(asinhOf(numericArgument(x)))
    ActionType2.ARCOSH -> numericResult(acoshOf(numericArgument(x)))
    ActionType2.ARTANH -> numericResult(atanhOf(numericArgument(x)))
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
    ActionType2.PI -> number(BigDecimal(Math.PI))
    ActionType2.EULER -> number(BigDecimal(Math.E))
    else -> throw CalcException(ErrorCode.UNSUPPORTED)
}

/** [x], an angle in [from], expressed in [to]. */
fun Evaluator2.convertAngle(x: Node, from: AngleUnit, to: AngleUnit): Node {
    if (from == to) {
        return x
    }
    return numericResult(convertAngle(numericArgument(x), from, to))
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
