package android.core

import java.math.BigDecimal
import java.math.BigInteger
import kotlin.math.ln

/**
 * Utility class that creates Fraction objects.
 *
 */
class RatioFactory {
    /**
     * Returns the number of digits in a BigInteger, according to a base-10
     * log.
     */
    fun digitCount(i: BigInteger): Int {
        // Estimate from the bit length, then correct an overestimate by one
        var size = (ln(2.0)/ln(10.0) * i.bitLength() +1).toInt()
        // For example, 999 has a bit length of 10, giving an estimate of 4; 10^3 > 999, so the
        // result is 3. Zero gives 0.
        if (BigInteger.TEN.pow(size-1).compareTo(i) > 0) size--
        return size
    }

    /**
     * Returns a Fraction with the given numerator and denominator, using the
     * shared zero and one instances where possible.
     */
    fun makeRatio(a: BigDecimal, b: BigDecimal): Fraction {
        if (0 == a.signum() && 0 != b.signum()) return zero
        // compareTo ignores scale, so 1.00/1.0 also returns the shared one.
        if (0 == a.compareTo(BigDecimal.ONE) && 0 == b.compareTo(BigDecimal.ONE)) return one
        return Fraction.makeRatio(a, b)
    }

    val zero: Fraction
        get() = Fraction.zero

    val one: Fraction
        get() = Fraction.one
}
