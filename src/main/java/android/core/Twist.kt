/*
 * Holds a complex constant as two BigDecimal parts, and the companion builds the named constants
 * from DecimalMath values, giving the real ones a zero imaginary part. Equality and hashing both
 * ignore scale, so constants built with different precisions still match.
 */
package android.core

import java.math.BigDecimal

/** A complex constant: real and imaginary part ([TwFactory] hands out the predefined ones). */
class Twist(val real: BigDecimal, val imaginary: BigDecimal) {

    /**
     * Compares with compareTo rather than BigDecimal.equals, so 1.0 and 1.00 count as equal even
     * though their scales differ.
     */
    override fun equals(other: Any?): Boolean =
        other is Twist && real.compareTo(other.real) == 0 && imaginary.compareTo(other.imaginary) == 0

    /**
     * Strips trailing zeros before hashing, so values that are equal here, such as 2.50 and 2.5,
     * give the same hash.
     */
    override fun hashCode(): Int = real.stripTrailingZeros().hashCode() * 31 + imaginary.stripTrailingZeros().hashCode()

    override fun toString(): String = "$real+${imaginary}i"

    companion object {
        private fun real(value: BigDecimal) = Twist(value, BigDecimal.ZERO)

        /** e. */
        @JvmField
        val euler: Twist = real(DecimalMath.alpha)

        /** i. */
        @JvmField
        val imaginaryUnit: Twist = Twist(BigDecimal.ZERO, BigDecimal.ONE)

        /** π. */
        @JvmField
        val pi: Twist = real(DecimalMath.pi)

        /** 1/2. */
        @JvmField
        val half: Twist = real(DecimalMath.half)

        /** √2. */
        @JvmField
        val squareRoot: Twist = real(DecimalMath.sqrt2)

        /** π². */
        @JvmField
        val piSquared: Twist = real(DecimalMath.pi.multiply(DecimalMath.pi, DecimalMath.defaultContext))

        /** ∛2. */
        @JvmField
        val cubeRoot: Twist = real(DecimalMath.cubeRoot2)

        /** (1 + √5) / 2. */
        @JvmField
        val goldenRatio: Twist = real(BigDecimal("1.618033988749894848204586834365638117720"))
    }
}
