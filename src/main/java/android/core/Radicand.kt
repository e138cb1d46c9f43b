package android.core

import java.math.BigDecimal
import java.math.MathContext

/** The degree of a root: n for the n-th root, x^(1/n). */
class Radicand(@JvmField val degree: BigDecimal?) {

    /** The radicand of the reciprocal degree (the exponent 1/n of the n-th root). */
    fun inverse(): Radicand {
        val value = degree ?: throw EvaluationException(ErrorCode.INVALID_EXPRESSION)
        if (value.signum() == 0) {
            throw EvaluationException(ErrorCode.INVALID_EXPRESSION)
        }
        return Radicand(BigDecimal.ONE.divide(value, MathContext.DECIMAL128))
    }
}

/** The radicand of the root whose exponent is [exponent] (x^exponent is the root of degree 1/exponent). */
fun CellRules.radicand(exponent: BigDecimal, exact: Boolean): Radicand {
    return Radicand(exponent).inverse()
}
