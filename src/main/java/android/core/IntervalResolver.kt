package android.core

import java.math.BigDecimal
import java.math.BigInteger

/** Reads a matched rule value as a reduced fraction ([Interval2]: numerator [Interval2.base], denominator [Interval2.step]). */
object IntervalResolver {

    /** The named matched value as a reduced fraction, or `null` when it is no number. */
    @JvmStatic
    fun evaluate(context: MatchFunctionContext, name: String): Interval2? {
        val node = context.matchedValues?.findByName(name)?.value ?: return null
        if (!CellRules.isNumber(node)) {
            return null
        }
        return toFraction(CellRules.getBigDecimal(node))
    }

    /** [value] as a reduced fraction with a positive denominator. */
    @JvmStatic
    fun toFraction(value: BigDecimal): Interval2 {
        val stripped = value.stripTrailingZeros()
        var numerator = stripped.unscaledValue()
        var denominator = BigInteger.ONE
        if (stripped.scale() > 0) {
            denominator = BigInteger.TEN.pow(stripped.scale())
        } else if (stripped.scale() < 0) {
            numerator = numerator.multiply(BigInteger.TEN.pow(-stripped.scale()))
        }
        val gcd = numerator.gcd(denominator)
        if (gcd.signum() != 0) {
            numerator = numerator.divide(gcd)
            denominator = denominator.divide(gcd)
        }
        return Interval2(BigDecimal(numerator), BigDecimal(denominator))
    }
}

/** The numerator of the fraction. */
fun Interval2.getBase(): BigDecimal = base

/** The denominator of the fraction. */
fun Interval2.getStep(): BigDecimal = step

/** Compares the rational numbers (whole part [Interval2.offset] plus [Interval2.base] / [Interval2.step]). */
operator fun Interval2.compareTo(other: Interval2): Int {
    val a = offset?.multiply(step)?.add(base) ?: base
    val c = other.offset?.multiply(other.step)?.add(other.base) ?: other.base
    val difference = a.multiply(other.step).subtract(c.multiply(step))
    return difference.signum() * step.signum() * other.step.signum()
}

/** The fraction 0. */
fun Interval2.Companion.zero(): Interval2 = Interval2.ZERO

/** The fraction 1. */
fun Interval2.Companion.one(): Interval2 = Interval2.ONE
