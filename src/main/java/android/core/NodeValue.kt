package android.core

import java.math.BigDecimal

// The decimal value of an entered expression, as the range fields of the graphs read it.

/**
 * The value of this expression as a decimal of [math]'s precision: folded exactly when it comes out as a number,
 * else computed in doubles. Throws [CalcException] when it has no finite real value.
 */
fun Node.evaluate(math: DecimalMath): BigDecimal {
    val engine = Evaluator2.getInstance()
    val value = CellRules.unwrap(engine.simplify(this, true))
    if (CellRules.isNumber(value)) {
        return math.applyPrecision(CellRules.getBigDecimal(value!!), true)
    }
    val approximate = engine.evaluateToDouble(this)
    if (approximate.isNaN() || approximate.isInfinite()) {
        throw CalcException(ErrorCode.NOT_NUMERIC_RESULT)
    }
    return math.applyPrecision(BigDecimal(approximate), true)
}
