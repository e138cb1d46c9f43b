/*
 * Provides numeric helpers for real and complex doubles: wholeness and parity tests, a fixed 1e-07
 * near-zero threshold, rounding to a count of significant digits, and decimal magnitude. It also
 * converts doubles into expression nodes through a Builder and CellRules, marking values that have
 * five or more significant digits.
 */
package android.core

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.round

object NumberOps {
    fun isWhole(value: Double): Boolean {
        return round(value) == value
    }

    /**
     * Non-whole values are never counted as odd. For 3.0, round(1.5) * 2 gives 4.0, which differs
     * from 3.0, so the result is true.
     */
    fun isNotEven(value: Double): Boolean {
        return when {
            !isWhole(value) -> false
            else -> round(value / 2.0) * 2.0 != value
        }
    }

    fun isNearZero(value: Double): Boolean {
        return abs(value) < 1e-07
    }

    /**
     * digits is the count of significant digits to keep. precision minus scale is the number of
     * digits before the decimal point. For 1234.5 that is 5 - 1 = 4, so with 8 digits the new
     * scale is 4. Near-zero values return 0.0 before reaching BigDecimal.
     */
    fun roundToDigits(value: Double, digits: Int): Double {
        if (Math.abs(value) < 1e-07) {
            return 0.0
        }
        val bigDecimal = BigDecimal(value)
        val usedPrecision = bigDecimal.precision() - bigDecimal.scale()
        val newScale = digits - usedPrecision
        return bigDecimal.setScale(newScale, RoundingMode.HALF_UP).toDouble()
    }

    fun roundComplex(value: ComplexDouble, digits: Int): ComplexDouble {
        return ComplexDouble(
            roundToDigits(value.real, digits),
            roundToDigits(value.imaginary, digits)
        )
    }

    fun roundDefault(value: ComplexDouble): ComplexDouble {
        return roundComplex(value, 8)
    }

    /**
     * For 250, log10 is about 2.39, so the result is 2. For 0.05, log10 is about -1.30 and
     * truncates to -1; because that is not exact, it is lowered to -2. An exact 0.01 stays at -2.
     */
    fun magnitudeOf(value: Double): Int {
        if (value == 0.0 || (1.0 <= value && value < 10.0)) {
            return 0
        }
        var magnitude = log10(value).toInt()
        if (magnitude <= 0 && magnitude.toDouble() != log10(value)) {
            magnitude--
        }
        return magnitude
    }

    fun dropTinyParts(value: ComplexDouble): ComplexDouble {
        val real = if (abs(value.real) < 1e-07) {
            0.0
        } else {
            value.real
        }
        val imaginary = if (abs(value.imaginary) < 1e-07) {
            0.0
        } else {
            value.imaginary
        }
        return ComplexDouble(real, imaginary)
    }

    fun precisionOf(value: BigDecimal): Int {
        return value.stripTrailingZeros().precision()
    }

    fun hasManyDigits(value: BigDecimal): Boolean {
        return precisionOf(value) >= 5
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal text. After trailing zeros are
     * stripped, 0.125 has 3 digits and becomes a plain number node. 3.14159 has 6 digits, so it
     * goes through CellRules.createNumber and is marked. Infinite input throws an OVERFLOW
     * CalcException.
     */
    fun toNumberValue(builder: Builder, value: Double): Node {
        if (java.lang.Double.isInfinite(value)) {
            throw CalcException(ErrorCode.OVERFLOW)
        }
        val bigDecimal = BigDecimal.valueOf(value)
        return if (hasManyDigits(bigDecimal)) {
            CellRules.createNumber(bigDecimal).also { it.setMarked(true) }
        } else {
            builder.numberNode(bigDecimal, false, false)
        }
    }

    /**
     * 0+0i gives CellRules.zero(), 0+3i gives 3·i, and 2+3i gives the sum of 2 and 3·i. Zero parts
     * are compared exactly, not against the 1e-07 threshold.
     */
    fun toComplexNumber(builder: Builder, value: ComplexDouble): Node {
        var result: Node = CellRules.zero()
        if (value.real != 0.0) {
            result = toNumberValue(builder, value.real)
        }
        if (value.imaginary == 0.0) {
            return result
        }
        var imagPart = toNumberValue(builder, value.imaginary)
        imagPart = builder.multiply(imagPart, CellRules.constant(ActionType2.IMAGINARY))
        return if (value.real == 0.0) {
            imagPart
        } else {
            builder.add(result, imagPart)
        }
    }

    fun isZeroOf(value: ComplexDouble): Boolean {
        return value.real == 0.0 && value.imaginary == 0.0
    }

    fun isInfiniteOf(value: ComplexDouble): Boolean {
        return java.lang.Double.isInfinite(value.real)
    }
}
