package android.core

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/** Rounding and comparison of exact decimal values of number entries. */
object Arithmetic {

    private val NEGATIVE_ZERO = BigDecimal(java.math.BigInteger.ZERO, 0)

    /** The shared instance. */
    @JvmStatic
    fun get(): Arithmetic = this

    /** The value that stands for −0 (compared by identity). */
    @JvmStatic
    fun negativeZero(): BigDecimal = NEGATIVE_ZERO

    /** [value] rounded to [digits] significant digits. */
    fun convert(value: BigDecimal, digits: Int): BigDecimal =
        value.round(MathContext(digits, RoundingMode.HALF_EVEN)).stripTrailingZeros()

    /** Are [a] and [b] equal to within the last digits of [DecimalMath.getMathContext]'s precision ([relative]: relative to their size)? */
    fun approxEquals(a: BigDecimal, b: BigDecimal, relative: Boolean): Boolean {
        if (a.compareTo(b) == 0) return true
        val mc = DecimalMath.getMathContext()
        val diff = a.subtract(b, mc).abs()
        val scale = if (relative) a.abs().max(b.abs()) else BigDecimal.ONE
        val tolerance = scale.multiply(BigDecimal.ONE.movePointLeft(mc.precision - 4), mc)
        return diff <= tolerance
    }
}

/** Sets the numerator of the fraction (see [Interval2.base]). */
fun Interval2.setBase(value: BigDecimal) {
    base = value
}

/** Sets the denominator of the fraction (see [Interval2.step]). */
fun Interval2.setStep(value: BigDecimal) {
    step = value
}
