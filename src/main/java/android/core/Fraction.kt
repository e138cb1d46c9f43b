package android.core

import java.io.Serializable
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

class Fraction private constructor(
    numerator: BigDecimal,
    denominator: BigDecimal
) : Comparable<Fraction>, Serializable {
    val numerator: BigDecimal
    val denominator: BigDecimal

    init {
        if (denominator.signum() == 0) {
            throw ArithmeticException(MatchFunctionContext.decode(""))
        }
        // The sign is kept on the numerator so the denominator stays positive.
        var num = numerator
        var denom = denominator
        if (denom.signum() < 0) {
            num = num.negate()
            denom = denom.negate()
        }
        this.numerator = num
        this.denominator = denom
    }

    /**
     * Creates a whole-number Fraction.
     *
     * @param num    the numerator.
     */
    constructor(num: Int) : this(BigDecimal.valueOf(num.toLong()), BigDecimal.ONE)

    companion object RatioFactory {
        val zero = Fraction(0)
        val one = Fraction(1)
        val two = Fraction(2)
        val ten = Fraction(10)

        private fun digitCount(value: BigInteger): Int {
            return value.abs().toString().length
        }

        fun makeRatio(numerator: BigDecimal, denominator: BigDecimal): Fraction {
            return Fraction(numerator, denominator)
        }
    }

    /**
     * Returns the total number of digits of the numerator + denominator.
     *
     * @return  the total number of digits.
     */
    fun countDigits(): Int {
        val numeratorDigits = digitCount(numerator.toBigInteger())
        return numeratorDigits + digitCount(denominator.toBigInteger())
    }

    fun multiplyByInt(factor: Int): Fraction {
        val bigFactor = BigInteger.valueOf(
            factor.toLong()
        )
        return multiplyByInteger(bigFactor)
    }

    fun multiplyByInteger(factor: BigInteger): Fraction {
        if (factor == BigInteger.ONE) {
            return this
        }
        val fres =
            multiplyByDecimal(BigDecimal(factor))
        return fres
    }

    // returns true when the ratio is zero.
    val isZero: Boolean
        get() {
            val result =
                numerator.signum() == 0
            return result
        }

    // Scales the denominator by the factor.
    fun multiplyByDecimal(factor: BigDecimal): Fraction {
        val num =
            numerator
        val denom =
            denominator.multiply(factor)
        return makeRatio(num, denom)
    }

    override operator fun compareTo(other: Fraction) : Int{
        if (this === other) {
            return 0
        }

        // Since both denominators are positive, the signs of the products will
        // be used for comparison.
        val n1 = numerator
        val d1 = denominator
        val n2 = other.numerator
        val d2 = other.denominator

        // Multiply each side by both denominators.  (Avoids errors from
        // division.)
        val lhs = n1.multiply(d2)
        val rhs = d1.multiply(n2)
        return lhs.compareTo(rhs)
    }

    /**
     * Gets the value as a decimal, with at least DECIMAL128 precision
     * and at least as many digits as the fraction has.
     * @return    the result of 'numerator / denominator'.
     */
    fun toDecimal(): BigDecimal {
        val decimalOperator =
            countDigits()
        val mathContext =
            MathContext(
                decimalOperator.coerceAtLeast(MathContext.DECIMAL128.precision)
            )
        return toDecimal(mathContext)
    }

    fun toDecimal(mathContext: MathContext): BigDecimal {
        val decimal =
            numerator.divide(
                denominator,
                mathContext
            )
        return decimal
    }

    fun isInteger(): Boolean {
        val actualIntValue = denominator.compareTo(BigDecimal.ONE) == 0
        return actualIntValue
    }

    /**
     * Two fractions are equal when both numerators and both denominators are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (!(other is Fraction)) {
            return false
        }
        if (numerator != other.numerator) {
            return false
        }
        var resultEqualsOp =
            denominator == other.denominator
        return resultEqualsOp
    }

    override fun hashCode(): Int {
        if (isZero) {
            return 0
        } else {
            val hshCode =
                numerator.hashCode() + denominator.hashCode()
            return hshCode
        }
    }

    /**
     * Gets the fraction as a string: whole numbers as they are, others as a decimal.
     */
    override fun toString(): String {
        if (isZero) {
            return ""
        }
        if (isInteger()) {
            val boundsDef =
                numerator.toString()
            return boundsDef
        }
        return toDecimal().toString()
    }
}
