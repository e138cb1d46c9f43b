package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

/**
 * Decimal arithmetic with a [MathContext]: the four operations, powers and roots, exp/ln, the trigonometric and
 * hyperbolic functions, gamma, angle conversion and rational approximation; the companion holds the shared constants.
 */
class DecimalMath {

    private var mc: MathContext = defaultContext

    private var rounding: Any? = null

    private var fixed = false

    /** Number of significant digits shown. */
    var maxDigits = defaultContext.precision

    private var fractionDigits = 9

    private var strict = false

    /** The context the operations of this instance round with. */
    fun getMathContext(): MathContext = mc

    /** Sets exact mode (the strict flag of [configure]). */
    fun setExactMode(exact: Boolean) {
        strict = exact
    }

    /** Sets the rounding, the number of digits and the fraction digits this instance works with. */
    fun configure(rounding: Any?, fixed: Boolean, digits: Int, fractionDigits: Int, strict: Boolean) {
        this.rounding = rounding
        this.fixed = fixed
        this.maxDigits = digits
        this.fractionDigits = fractionDigits
        this.strict = strict
        mc = MathContext(digits + GUARD_DIGITS, RoundingMode.HALF_EVEN)
    }

    // ---------------------------------------------------------------- the four operations

    fun add2(a: BigDecimal, b: BigDecimal): BigDecimal = a.add(b, mc)

    fun subtract2(a: BigDecimal, b: BigDecimal): BigDecimal = a.subtract(b, mc)

    fun multiply2(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b, mc)

    fun divide2(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (b.signum() == 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        return a.divide(b, mc)
    }

    fun add(a: BigDecimal, b: BigDecimal): BigDecimal = add2(a, b)

    fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal = subtract2(a, b)

    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = multiply2(a, b)

    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal = divide2(a, b)

    fun negate(a: BigDecimal): BigDecimal = a.negate()

    fun abs(a: BigDecimal): BigDecimal = a.abs()

    fun min(a: BigDecimal, b: BigDecimal): BigDecimal = a.min(b)

    fun max(a: BigDecimal, b: BigDecimal): BigDecimal = a.max(b)

    /** The remainder of [a] after whole multiples of [b] (same sign as [b]). */
    fun modulo(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (b.signum() == 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        var r = a.remainder(b, mc)
        if (r.signum() != 0 && r.signum() != b.signum()) r = r.add(b, mc)
        return r
    }

    // ---------------------------------------------------------------- rounding and digits

    /** [x] rounded to this instance's digits; with [strip] also without trailing zeros. */
    fun applyPrecision(x: BigDecimal, strip: Boolean): BigDecimal {
        val r = x.round(MathContext(maxDigits, RoundingMode.HALF_EVEN))
        return if (strip) r.stripTrailingZeros() else r
    }

    /** [x] rounded to this instance's digits, without trailing zeros. */
    fun normalize(x: BigDecimal): BigDecimal = applyPrecision(x, true)

    /** [x] rounded in [context], without trailing zeros. */
    fun normalize(x: BigDecimal, context: MathContext): BigDecimal = x.round(context).stripTrailingZeros()

    /** [x] rounded in [context]. */
    fun round(x: BigDecimal, context: MathContext): BigDecimal = x.round(context)

    /** [x] rounded in [context]. */
    fun round(context: MathContext, x: BigDecimal): BigDecimal = x.round(context)

    /** Whether [x] is below zero. */
    fun isNegative(x: BigDecimal): Boolean = x.signum() < 0

    /** Reduces the fraction [x] (base/step) by the greatest common divisor of whole parts; returns [x]. */
    fun normalize(x: Interval2): Interval2 {
        val num = x.base
        val den = x.step
        if (helper.isInteger(num) && helper.isInteger(den) && den.signum() != 0) {
            var g = num.toBigInteger().gcd(den.toBigInteger())
            if (g.signum() != 0) {
                if (den.signum() < 0) g = g.negate()
                x.base = BigDecimal(num.toBigInteger().divide(g))
                x.step = BigDecimal(den.toBigInteger().divide(g))
            }
        }
        return x
    }

    /** [x] rounded to [places] significant places (tiny values become zero). */
    fun roundToScale(x: BigDecimal, places: Int): BigDecimal = helper.roundToScale(x, places)

    /** Decimal exponent of [x]: the power of ten of its first digit. */
    fun getDigitCount(x: BigDecimal): Int {
        if (x.signum() == 0) return 0
        return x.precision() - x.scale() - 1
    }

    /** Do [a] and [b] agree in this instance's digits? */
    fun sameLeadingDigits(a: BigDecimal, b: BigDecimal): Boolean = applyPrecision(a, true).compareTo(applyPrecision(b, true)) == 0

    /** [x] if it lies in the range the calculator handles, else an out-of-range error. */
    fun checkRange(x: BigDecimal): BigDecimal {
        if (x.signum() != 0 && (x.abs() > MAX_MAGNITUDE || x.abs() < MIN_MAGNITUDE)) throw CalcException(ErrorCode.OUT_OF_RANGE)
        return applyPrecision(x, true)
    }

    /** [value] in unit [from] converted to unit [to]: through the base unit, factor and offset of each unit. */
    fun convertScale(value: BigDecimal, from: ConversionUnit, to: ConversionUnit): BigDecimal {
        val base = add2(multiply2(value, from.value), from.offset)
        return checkRange(divide2(subtract2(base, to.offset), to.value))
    }

    /** The largest value shown with [digits] digits ([rounded]: one less) before a change to scientific form. */
    fun upperLimit(rounded: Boolean, digits: Int, fixed: Boolean): BigDecimal =
        BigDecimal.TEN.pow(if (rounded) digits - 1 else digits)

    /** The largest value of [digits] digits in the number base [base]. */
    fun upperLimit(base: NumberBase?, digits: Int, fixed: Boolean): BigDecimal =
        BigDecimal.valueOf((base?.radix ?: 10).toLong()).pow(digits)

    /** The smallest value shown without scientific form, for the upper limit [upper]. */
    fun lowerLimit(upper: BigDecimal): BigDecimal = BigDecimal.ONE.divide(upper, mc)

    /** The smallest value shown without scientific form ([fixed]: none). */
    fun lowerLimitFor(upper: BigDecimal, fixed: Boolean): BigDecimal = if (fixed) BigDecimal.ZERO else lowerLimit(upper)

    /** Number of digits a repeating fraction part is written out to. */
    fun getRepeatLength(): Int = maxDigits

    /** Number of digits of the whole part a value may have. */
    fun getBaseDigits(): Int = maxDigits

    /** The number of values of [size] digits in the base [base] ([half]: half of them, the sign limit of wrapped values). */
    fun basePower(base: NumberBase, size: Int, half: Boolean): BigDecimal {
        val all = BigDecimal.valueOf(base.radix.toLong()).pow(size)
        return if (half) all.divide(TWO) else all
    }

    /** [value] read as a wrapped (two's complement) number of [size] digits in [base]: the negative it stands for. */
    fun wrapAround(value: BigDecimal, base: NumberBase, size: Int): BigDecimal = value.subtract(basePower(base, size, false))

    /** The negative [value] as a wrapped (two's complement) number of [size] digits in [base]. */
    fun normalizeNegative(value: BigDecimal, base: NumberBase, size: Int): BigDecimal {
        val wrapped = value.add(basePower(base, size, false))
        if (wrapped.signum() < 0) throw CalcException(ErrorCode.OUT_OF_RANGE)
        return wrapped
    }

    /** The positive divisors of the whole number [n], in increasing order. */
    fun divisors(n: BigDecimal): List<BigDecimal> {
        val m = n.abs().toBigIntegerExact()
        if (m.signum() == 0) return emptyList()
        if (m.bitLength() > 62) throw CalcException(ErrorCode.OUT_OF_RANGE)
        val v = m.toLong()
        val low = ArrayList<BigDecimal>()
        val high = ArrayList<BigDecimal>()
        var d = 1L
        while (d * d <= v) {
            if (v % d == 0L) {
                low.add(BigDecimal.valueOf(d))
                if (d != v / d) high.add(0, BigDecimal.valueOf(v / d))
            }
            d++
        }
        return low + high
    }

    /** The greatest common divisor of the whole numbers [values] (0 for none). */
    fun gcd(values: List<BigDecimal>): BigDecimal {
        var g = BigInteger.ZERO
        for (v in values) g = g.gcd(v.toBigIntegerExact())
        return BigDecimal(g)
    }

    /** Is [x] odd and whole? */
    fun isOddInteger(x: BigDecimal): Boolean = helper.isInteger(x) && x.toBigInteger().testBit(0)

    // ---------------------------------------------------------------- powers, roots, exp, ln

    fun sqrt(x: BigDecimal): BigDecimal {
        if (x.signum() < 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        return x.sqrt(mc)
    }

    /** The [n]-th root of [x] (odd roots of negative values are negative). */
    fun nthRoot(x: BigDecimal, n: BigDecimal): BigDecimal {
        if (n.signum() == 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        if (x.signum() == 0) return BigDecimal.ZERO
        if (x.signum() < 0) {
            if (!isOddInteger(n)) throw CalcException(ErrorCode.DOMAIN_ERROR)
            return nthRoot(x.negate(), n).negate()
        }
        val r = exp(divide2(ln(x), n))
        if (helper.isInteger(n) && n.abs() <= BigDecimal.valueOf(9999)) {
            // an exact root (such as the cube root of 27) comes back exact
            val rounded = r.round(MathContext(mc.precision - 4, RoundingMode.HALF_EVEN)).stripTrailingZeros()
            if (rounded.pow(n.toInt(), MathContext(mc.precision * 2)).compareTo(x) == 0) return rounded
        }
        return r
    }

    fun cbrt(x: BigDecimal): BigDecimal = nthRoot(x, BigDecimal.valueOf(3))

    fun exp(x: BigDecimal): BigDecimal {
        if (x.signum() == 0) return BigDecimal.ONE
        if (x.signum() < 0) return BigDecimal.ONE.divide(exp(x.negate()), mc)
        if (x > EXP_LIMIT) throw CalcException(ErrorCode.OUT_OF_RANGE)
        // e^x = (e^(x/2^k))^(2^k) with x/2^k < 1; each squaring doubles the relative error, so keep k/3 more digits
        var k = 0
        var t = x
        while (t > BigDecimal.ONE) {
            t = t.divide(TWO, MathContext.DECIMAL64)
            k++
        }
        val wc = MathContext(mc.precision + 10 + k / 3 + 1, RoundingMode.HALF_EVEN)
        var y = x
        repeat(k) { y = y.divide(TWO, wc) }
        var term = BigDecimal.ONE
        var sum = BigDecimal.ONE
        var i = 1
        val eps = BigDecimal.ONE.movePointLeft(wc.precision + 2)
        while (term.abs() > eps) {
            term = term.multiply(y, wc).divide(BigDecimal.valueOf(i.toLong()), wc)
            sum = sum.add(term, wc)
            i++
        }
        repeat(k) { sum = sum.multiply(sum, wc) }
        return sum.round(mc)
    }

    fun ln(x: BigDecimal): BigDecimal {
        if (x.signum() <= 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        if (x.compareTo(BigDecimal.ONE) == 0) return BigDecimal.ZERO
        val wc = MathContext(mc.precision + 10, RoundingMode.HALF_EVEN)
        // x = m * 10^e, ln x = ln m + e ln 10, with m in [0.1, 1)
        val e = x.precision() - x.scale()
        val m = x.movePointLeft(e)
        var r = lnSeries(m, wc)
        if (e != 0) r = r.add(lnSeries(BigDecimal.TEN, wc).multiply(BigDecimal.valueOf(e.toLong()), wc), wc)
        return r.round(mc)
    }

    /** ln of [x] by atanh series: ln x = 2 atanh((x−1)/(x+1)), after square roots bring x near 1. */
    private fun lnSeries(x: BigDecimal, wc: MathContext): BigDecimal {
        var y = x
        var roots = 0
        val near = BigDecimal("0.1")
        while (y.subtract(BigDecimal.ONE).abs() > near) {
            y = y.sqrt(wc)
            roots++
        }
        val z = y.subtract(BigDecimal.ONE).divide(y.add(BigDecimal.ONE), wc)
        val z2 = z.multiply(z, wc)
        var power = z
        var sum = BigDecimal.ZERO
        var n = 1
        val eps = BigDecimal.ONE.movePointLeft(wc.precision + 2)
        while (true) {
            val term = power.divide(BigDecimal.valueOf(n.toLong()), wc)
            if (term.abs() < eps) break
            sum = sum.add(term, wc)
            power = power.multiply(z2, wc)
            n += 2
        }
        return sum.multiply(TWO, wc).multiply(TWO.pow(roots), wc)
    }

    fun log10(x: BigDecimal): BigDecimal = divide2(ln(x), ln(BigDecimal.TEN))

    fun log(x: BigDecimal, base: BigDecimal): BigDecimal = divide2(ln(x), ln(base))

    /** [x] to the power [y]. */
    fun pow(x: BigDecimal, y: BigDecimal): BigDecimal {
        if (y.signum() == 0) return BigDecimal.ONE
        if (helper.isInteger(y) && y.abs() <= BigDecimal.valueOf(9999)) {
            val n = y.toInt()
            if (x.signum() == 0 && n < 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
            return x.pow(n, mc)
        }
        if (x.signum() == 0) {
            if (y.signum() < 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
            return BigDecimal.ZERO
        }
        if (x.signum() < 0) {
            // a negative base needs a rational exponent with odd denominator
            val q = split(y, false)
            if (!isOddInteger(q.step)) throw CalcException(ErrorCode.DOMAIN_ERROR)
            val r = exp(multiply2(ln(x.negate()), y))
            return if (isOddInteger(q.base)) r.negate() else r
        }
        return exp(multiply2(ln(x), y))
    }

    /** [base] to the power [exponent] (same as [pow]). */
    fun logQuotient(base: BigDecimal, exponent: BigDecimal): BigDecimal = pow(base, exponent)

    /** The natural logarithm of [x] (the first part of a complex logarithm). */
    fun split(x: BigDecimal): BigDecimal = ln(x)

    /**
     * [x] as a fraction base/step found by continued fractions; with [mixed] the whole part goes to offset.
     * Throws when no fraction with a denominator below [MAX_DENOMINATOR] matches [x] in this instance's digits.
     */
    fun split(x: BigDecimal, mixed: Boolean): Interval2 {
        val target = applyPrecision(x, true)
        var h0 = BigInteger.ZERO
        var h1 = BigInteger.ONE
        var k0 = BigInteger.ONE
        var k1 = BigInteger.ZERO
        var rest = x.abs()
        for (i in 0 until 60) {
            val a = rest.toBigInteger()
            val h2 = a.multiply(h1).add(h0)
            val k2 = a.multiply(k1).add(k0)
            h0 = h1; h1 = h2; k0 = k1; k1 = k2
            if (k1 > MAX_DENOMINATOR) break
            val approx = BigDecimal(h1).divide(BigDecimal(k1), mc)
            if (applyPrecision(approx, true).compareTo(target.abs()) == 0) {
                var num = BigDecimal(h1)
                if (x.signum() < 0) num = num.negate()
                val den = BigDecimal(k1)
                if (mixed && num.abs() >= den) {
                    val whole = BigDecimal(num.toBigInteger().divide(k1))
                    return Interval2(whole, num.subtract(whole.multiply(den)).abs(), den)
                }
                return Interval2(num, den)
            }
            val frac = rest.subtract(BigDecimal(a))
            if (frac.signum() == 0) break
            rest = BigDecimal.ONE.divide(frac, mc)
        }
        throw CalcException(ErrorCode.INVALID_NUMBER)
    }

    // ---------------------------------------------------------------- angles and trigonometry

    /** [x] in [unit] converted to radians. */
    fun toRadians(x: BigDecimal, unit: AngleUnit?): BigDecimal = when (unit) {
        AngleUnit.HiPER -> divide2(multiply2(x, pi), oneEighty)
        AngleUnit.c -> divide2(multiply2(x, pi), BigDecimal.valueOf(200))
        else -> x
    }

    /** [x] in radians converted to [unit]. */
    fun fromRadians(x: BigDecimal, unit: AngleUnit?): BigDecimal = when (unit) {
        AngleUnit.HiPER -> divide2(multiply2(x, oneEighty), pi)
        AngleUnit.c -> divide2(multiply2(x, BigDecimal.valueOf(200)), pi)
        else -> x
    }

    /** [value] in unit [from] converted to unit [to]. */
    fun convertUnit(value: BigDecimal, from: AngleUnit?, to: AngleUnit?): BigDecimal = fromRadians(toRadians(value, from), to)

    /** The polar form of re + i·im: [DecimalRange2.max] the radius, [DecimalRange2.min] the angle in [unit]. */
    fun toAngle(re: BigDecimal, im: BigDecimal, unit: AngleUnit?): DecimalRange2 {
        val r = sqrt(add2(multiply2(re, re), multiply2(im, im)))
        return DecimalRange2(fromRadians(atan2(im, re), unit), r)
    }

    /** The radius of the polar range [range]. */
    fun angleFromParts(range: DecimalRange2, mode: AngleMode?): BigDecimal = multiply2(range.min, cos(range.max))

    /** The angle part of the polar range [range]. */
    fun toDecimalAngle(range: DecimalRange2, mode: AngleMode?): BigDecimal = multiply2(range.min, sin(range.max))

    fun sin(x: BigDecimal): BigDecimal {
        val wc = MathContext(mc.precision + 10, RoundingMode.HALF_EVEN)
        val y = reduceAngle(x, wc)
        val y2 = y.multiply(y, wc)
        var term = y
        var sum = y
        var n = 1
        val eps = BigDecimal.ONE.movePointLeft(wc.precision + 2)
        while (term.abs() > eps) {
            term = term.multiply(y2, wc).negate().divide(BigDecimal.valueOf(((n + 1) * (n + 2)).toLong()), wc)
            sum = sum.add(term, wc)
            n += 2
        }
        return cleanZero(sum).round(mc)
    }

    fun cos(x: BigDecimal): BigDecimal = sin(add2(x, halfPiValue()))

    fun tan(x: BigDecimal): BigDecimal {
        val c = cos(x)
        if (c.signum() == 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        return divide2(sin(x), c)
    }

    /** sin of [x] given in [unit]. */
    fun sin(x: BigDecimal, unit: AngleUnit?): BigDecimal = sin(toRadians(x, unit))

    /** cos of [x] given in [unit]. */
    fun cos(x: BigDecimal, unit: AngleUnit?): BigDecimal = cos(toRadians(x, unit))

    /** tan of [x] given in [unit]. */
    fun tan(x: BigDecimal, unit: AngleUnit?): BigDecimal = tan(toRadians(x, unit))

    /** cos of [x] given in [unit] (the real part of the unit vector at the angle). */
    fun remainderAngle(x: BigDecimal, unit: AngleUnit?): BigDecimal = cos(x, unit)

    fun atan(x: BigDecimal): BigDecimal {
        val wc = MathContext(mc.precision + 10, RoundingMode.HALF_EVEN)
        if (x.signum() < 0) return atan(x.negate()).negate()
        if (x > BigDecimal.ONE) return halfPiValue().subtract(atan(BigDecimal.ONE.divide(x, wc)), wc).round(mc)
        // halve the argument twice: atan x = 2 atan(x / (1 + sqrt(1 + x^2)))
        var y = x
        var doublings = 0
        while (y > BigDecimal("0.2")) {
            y = y.divide(BigDecimal.ONE.add(BigDecimal.ONE.add(y.multiply(y, wc)).sqrt(wc)), wc)
            doublings++
        }
        val y2 = y.multiply(y, wc)
        var power = y
        var sum = BigDecimal.ZERO
        var n = 1
        var sign = 1
        val eps = BigDecimal.ONE.movePointLeft(wc.precision + 2)
        while (true) {
            val term = power.divide(BigDecimal.valueOf(n.toLong()), wc)
            if (term.abs() < eps) break
            sum = if (sign > 0) sum.add(term, wc) else sum.subtract(term, wc)
            power = power.multiply(y2, wc)
            n += 2
            sign = -sign
        }
        return sum.multiply(TWO.pow(doublings), wc).round(mc)
    }

    fun atan2(y: BigDecimal, x: BigDecimal): BigDecimal {
        if (x.signum() > 0) return atan(divide2(y, x))
        if (x.signum() < 0) {
            val a = atan(divide2(y, x))
            return if (y.signum() >= 0) add2(a, pi) else subtract2(a, pi)
        }
        if (y.signum() > 0) return halfPiValue()
        if (y.signum() < 0) return halfPiValue().negate()
        return BigDecimal.ZERO
    }

    fun asin(x: BigDecimal): BigDecimal {
        if (x.abs() > BigDecimal.ONE) throw CalcException(ErrorCode.DOMAIN_ERROR)
        if (x.abs().compareTo(BigDecimal.ONE) == 0) return halfPiValue().multiply(BigDecimal.valueOf(x.signum().toLong()))
        return atan(divide2(x, sqrt(subtract2(BigDecimal.ONE, multiply2(x, x)))))
    }

    fun acos(x: BigDecimal): BigDecimal = subtract2(halfPiValue(), asin(x))

    fun sinh(x: BigDecimal): BigDecimal = divide2(subtract2(exp(x), exp(x.negate())), TWO)

    fun cosh(x: BigDecimal): BigDecimal = divide2(add2(exp(x), exp(x.negate())), TWO)

    fun tanh(x: BigDecimal): BigDecimal = divide2(sinh(x), cosh(x))

    fun asinh(x: BigDecimal): BigDecimal =
        if (x.signum() < 0) asinh(x.negate()).negate() else ln(add2(x, sqrt(add2(multiply2(x, x), BigDecimal.ONE))))

    fun acosh(x: BigDecimal): BigDecimal {
        if (x < BigDecimal.ONE) throw CalcException(ErrorCode.DOMAIN_ERROR)
        return ln(add2(x, sqrt(subtract2(multiply2(x, x), BigDecimal.ONE))))
    }

    fun atanh(x: BigDecimal): BigDecimal {
        if (x.abs() >= BigDecimal.ONE) throw CalcException(ErrorCode.DOMAIN_ERROR)
        return divide2(ln(divide2(add2(BigDecimal.ONE, x), subtract2(BigDecimal.ONE, x))), TWO)
    }

    // ---------------------------------------------------------------- factorial and gamma

    /** n! for a whole [n] ≥ 0. */
    fun factorial(n: BigDecimal): BigDecimal {
        if (!helper.isInteger(n) || n.signum() < 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
        if (n > BigDecimal.valueOf(MAX_FACTORIAL)) throw CalcException(ErrorCode.OUT_OF_RANGE)
        var r = BigInteger.ONE
        for (i in 2..n.toInt()) r = r.multiply(BigInteger.valueOf(i.toLong()))
        return BigDecimal(r).round(mc)
    }

    /** Γ(x): factorial for whole numbers, else the Lanczos approximation with the reflection formula below 1/2. */
    fun gamma(x: BigDecimal): BigDecimal {
        if (helper.isInteger(x)) {
            if (x.signum() <= 0) throw CalcException(ErrorCode.DOMAIN_ERROR)
            return factorial(x.subtract(BigDecimal.ONE))
        }
        if (x < BigDecimal("0.5")) {
            // Γ(x) Γ(1−x) = π / sin(πx)
            return divide2(pi, multiply2(sin(multiply2(pi, x)), gamma(subtract2(BigDecimal.ONE, x))))
        }
        val z = subtract2(x, BigDecimal.ONE)
        var a = BigDecimal(LANCZOS[0])
        val t = add2(z, BigDecimal(LANCZOS_G + 0.5))
        for (i in 1 until LANCZOS.size) {
            a = add2(a, divide2(BigDecimal(LANCZOS[i]), add2(z, BigDecimal.valueOf(i.toLong()))))
        }
        val sqrt2Pi = sqrt(multiply2(TWO, pi))
        return multiply2(multiply2(multiply2(sqrt2Pi, pow(t, add2(z, BigDecimal("0.5")))), exp(t.negate())), a)
    }

    // ---------------------------------------------------------------- helpers

    private fun halfPiValue(): BigDecimal = pi.divide(TWO, mc)

    private fun reduceAngle(x: BigDecimal, wc: MathContext): BigDecimal {
        val p = pi
        val twoP = p.multiply(TWO, wc)
        var y = x.remainder(twoP, wc)
        if (y > p) y = y.subtract(twoP, wc)
        if (y < p.negate()) y = y.add(twoP, wc)
        return y
    }

    private fun cleanZero(x: BigDecimal): BigDecimal =
        if (x.abs() < BigDecimal.ONE.movePointLeft(mc.precision)) BigDecimal.ZERO else x

    companion object {
        private const val GUARD_DIGITS = 2
        private const val MAX_FACTORIAL = 3248L
        private val TWO = BigDecimal.valueOf(2)
        private val EXP_LIMIT = BigDecimal.valueOf(2_302_585_093L) // ln(10^999999999)
        private val MAX_DENOMINATOR = BigInteger.TEN.pow(9)
        private val MAX_MAGNITUDE = BigDecimal.ONE.scaleByPowerOfTen(999_999_999)
        private val MIN_MAGNITUDE = BigDecimal.ONE.scaleByPowerOfTen(-999_999_999)
        private const val LANCZOS_G = 7.0
        private val LANCZOS = doubleArrayOf(
            0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
            -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
            1.5056327351493116e-7
        )

        /** The lock of the shared state ([lastSeed], [mode]). */
        @JvmField
        val lock = Any()

        /** Seed of the last random number. */
        @JvmStatic
        var lastSeed: Long = 0L

        /** Random-number mode. */
        @JvmStatic
        var mode: Int = 0

        /** The default working context: 34 significant digits. */
        @JvmField
        val defaultContext: MathContext = MathContext(34, RoundingMode.HALF_EVEN)

        /** The constant holder ([Constants2]) and its helper functions. */
        @JvmField
        val helper: Constants2 = Constants2()

        /** The shared instance. */
        @JvmStatic
        var instance: DecimalMath = DecimalMath()

        /** 200. */
        @JvmField
        val bd200: BigDecimal = BigDecimal.valueOf(200)

        /** 1/2 (read as `HighPrecisionMath.getLock()`). */
        @JvmStatic
        fun getLock(): BigDecimal = half

        @JvmStatic
        fun two(): BigDecimal = two

        @JvmStatic
        fun four(): BigDecimal = four

        @JvmStatic
        fun eight(): BigDecimal = eight

        @JvmStatic
        fun nine(): BigDecimal = nine

        @JvmStatic
        fun sixteen(): BigDecimal = sixteen

        @JvmStatic
        fun twentySeven(): BigDecimal = twentySeven

        @JvmStatic
        fun twoHundredFiftySix(): BigDecimal = twoFiftySix

        @JvmStatic
        fun minusThree(): BigDecimal = BigDecimal.valueOf(-3)

        /** A new instance with the default context. */
        @JvmStatic
        fun create(): DecimalMath = DecimalMath()

        /** The shared instance (read as `instance()`). */
        @JvmStatic
        fun instance(): DecimalMath = instance

        /** The shared instance. */
        @JvmStatic
        fun defaultInstance(): DecimalMath = instance

        /** The default working context. */
        fun getMathContext(): MathContext = defaultContext

        /** Is [x] whole? */
        @JvmStatic
        fun isInteger(x: BigDecimal?): Boolean = helper.isInteger(x)

        /** Sign of [x] (−1, 0, 1). */
        @JvmStatic
        fun signOf(x: BigDecimal): Int = x.signum()

        /** The value a fresh entry starts from: zero. */
        @JvmStatic
        fun baseValue(): BigDecimal = BigDecimal.ZERO

        /** Highest polynomial degree the solver handles. */
        @JvmStatic
        fun maxDegree(): BigDecimal = four

        @JvmStatic
        fun getBigStep(): BigDecimal = two

        @JvmStatic
        fun getBigLimit(): BigDecimal = four

        @JvmStatic
        fun getBigThreshold(): BigDecimal = zero

        @JvmStatic
        fun getThree(): BigDecimal = three

        /** 1/2. */
        @JvmStatic
        fun half(): BigDecimal = half

        /** 2π. */
        @JvmStatic
        fun twoPi(): BigDecimal = twoPi

        private fun c(s: String) = BigDecimal(s)

        // the shared constants (read through Constants2 under its names)
        @JvmField val zero: BigDecimal = BigDecimal.ZERO
        @JvmField val one: BigDecimal = BigDecimal.ONE
        @JvmField val two: BigDecimal = c("2")
        @JvmField val three: BigDecimal = c("3")
        @JvmField val four: BigDecimal = c("4")
        @JvmField val five: BigDecimal = c("5")
        @JvmField val six: BigDecimal = c("6")
        @JvmField val eight: BigDecimal = c("8")
        @JvmField val nine: BigDecimal = c("9")
        @JvmField val twelve: BigDecimal = c("12")
        @JvmField val fifteen: BigDecimal = c("15")
        @JvmField val sixteen: BigDecimal = c("16")
        @JvmField val eighteen: BigDecimal = c("18")
        @JvmField val twentyOne: BigDecimal = c("21")
        @JvmField val twentyFive: BigDecimal = c("25")
        @JvmField val twentySeven: BigDecimal = c("27")
        @JvmField val thirty: BigDecimal = c("30")
        @JvmField val thirtyThree: BigDecimal = c("33")
        @JvmField val thirtySix: BigDecimal = c("36")
        @JvmField val forty: BigDecimal = c("40")
        @JvmField val fortyFive: BigDecimal = c("45")
        @JvmField val fifty: BigDecimal = c("50")
        @JvmField val sixty: BigDecimal = c("60")
        @JvmField val seventyTwo: BigDecimal = c("72")
        @JvmField val seventyFive: BigDecimal = c("75")
        @JvmField val eighty: BigDecimal = c("80")
        @JvmField val ninety: BigDecimal = c("90")
        @JvmField val hundred: BigDecimal = c("100")
        @JvmField val oneSixty: BigDecimal = c("160")
        @JvmField val oneEighty: BigDecimal = c("180")
        @JvmField val twoHundred: BigDecimal = c("200")
        @JvmField val twoFiftySix: BigDecimal = c("256")
        @JvmField val threeSixty: BigDecimal = c("360")
        @JvmField val fourHundred: BigDecimal = c("400")
        @JvmField val sevenSixtyEight: BigDecimal = c("768")
        @JvmField val thousand: BigDecimal = c("1000")
        @JvmField val thousandTwentyFour: BigDecimal = c("1024")
        @JvmField val threeThousandSixHundred: BigDecimal = c("3600")
        @JvmField val tenThousand: BigDecimal = c("10000")
        @JvmField val hundredThousand: BigDecimal = c("100000")
        @JvmField val million: BigDecimal = c("1000000")
        @JvmField val minusOne: BigDecimal = c("-1")
        @JvmField val minusTwo: BigDecimal = c("-2")
        @JvmField val negNinety: BigDecimal = c("-90")
        @JvmField val negHundred: BigDecimal = c("-100")
        @JvmField val half: BigDecimal = c("0.5")
        @JvmField val zeroPointOne: BigDecimal = c("0.1")
        @JvmField val oneThird: BigDecimal = BigDecimal.ONE.divide(c("3"), defaultContext)
        @JvmField val twoThirds: BigDecimal = c("2").divide(c("3"), defaultContext)
        @JvmField val fourThirds: BigDecimal = c("4").divide(c("3"), defaultContext)
        @JvmField val twentyTwoHalf: BigDecimal = c("22.5")
        @JvmField val sixtySevenHalf: BigDecimal = c("67.5")
        @JvmField val maxInt: BigDecimal = BigDecimal.valueOf(Int.MAX_VALUE.toLong())
        @JvmField val minInt: BigDecimal = BigDecimal.valueOf(Int.MIN_VALUE.toLong())
        @JvmField val pi: BigDecimal = c("3.141592653589793238462643383279502884197")
        @JvmField val twoPi: BigDecimal = pi.multiply(c("2"))
        @JvmField val tau: BigDecimal = twoPi
        @JvmField val halfPi: BigDecimal = pi.divide(c("2"))
        @JvmField val negHalfPi: BigDecimal = halfPi.negate()
        @JvmField val sqrtPi: BigDecimal = c("1.772453850905516027298167483341145182798")
        @JvmField val lnPi: BigDecimal = c("1.144729885849400174143427351353058711647")
        @JvmField val sqrt2: BigDecimal = c("1.414213562373095048801688724209698078570")
        @JvmField val sqrt3: BigDecimal = c("1.732050807568877293527446341505872366943")
        @JvmField val sqrtHalf: BigDecimal = c("0.7071067811865475244008443621048490392848")
        @JvmField val cubeRoot2: BigDecimal = c("1.259921049894873164767210607278228350570")
        @JvmField val ln2: BigDecimal = c("0.6931471805599453094172321214581765680755")
        @JvmField val ln3: BigDecimal = c("1.098612288668109691395245236922525704647")
        @JvmField val ln5: BigDecimal = c("1.609437912434100374600759333226187639526")
        @JvmField val ln7: BigDecimal = c("1.945910149055313305105352743443179729637")
        @JvmField val ln10: BigDecimal = c("2.302585092994045684017991454684364207601")
        @JvmField val halfLn10: BigDecimal = ln10.divide(c("2"))
        @JvmField val logE: BigDecimal = c("0.4342944819032518276511289189166050822944")
        @JvmField val alpha: BigDecimal = c("2.718281828459045235360287471352662497757")
        @JvmField val expHalf: BigDecimal = c("1.648721270700128146848650787814163571654")
        @JvmField val epsilon: BigDecimal = BigDecimal.ONE.movePointLeft(30)
        @JvmField val small: BigDecimal = BigDecimal.ONE.movePointLeft(10)
        @JvmField val smallOne: BigDecimal = BigDecimal.ONE.movePointLeft(6)
        @JvmField val minArg: BigDecimal = BigDecimal.ONE.movePointLeft(100)

        /** One half: the factor of the logarithm in the angle of a complex power. */
        @JvmField val oneMinusEps: BigDecimal = c("0.5")

        /** The value that stands for −0 (compared by identity). */
        @JvmField val halfPiFrac: BigDecimal = Arithmetic.negativeZero()
        @JvmField val integerPart: BigDecimal = BigDecimal.ONE.movePointRight(12)
        @JvmField val trigLimit: BigDecimal = BigDecimal.ONE.movePointRight(12)
        @JvmField val powLimit: BigDecimal = BigDecimal.ONE.movePointRight(9)
        @JvmField val logLimit: BigDecimal = BigDecimal.ONE.movePointRight(100)

        /** Above this size every value counts as whole. */
        @JvmField val logBound: BigDecimal = BigDecimal.ONE.movePointRight(defaultContext.precision)
        @JvmField val fixedConstant: BigDecimal = BigDecimal.ONE
        @JvmField val presetConstant: BigDecimal = BigDecimal.ONE
        @JvmField val storedConstant: BigDecimal = BigDecimal.ONE
        @JvmField val cachedConstant: BigDecimal = ln10

        /** Largest number the prime factorisation accepts. */
        @JvmField val integerConstant: BigInteger = BigInteger.TEN.pow(12)
    }
}
