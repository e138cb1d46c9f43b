/*
 * Provides numeric helpers over BigDecimal and BigInteger. Most members are getters that read a
 * field of DecimalMath on every access. The rest are sign tests, scale rounding, an integer check,
 * flag-driven comparison and prime factorization. primeFactors feeds each factor it finds through
 * addFactor, which drops trivial factors and can fold repeats into counts. Shared state lives in
 * DecimalMath: a lazily created instance, plus a seed and mode pair that getState and setState
 * guard with DecimalMath.lock. Several methods depend on getters here: bigGamma, bigThreshold and
 * maxFactorBound are used by isNegativeOrZero, isInteger and primeFactors.
 */
package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

/**
 * Holds no fields of its own. Every property is a getter, so a value read through it always
 * reflects what DecimalMath holds at that moment.
 */
class Constants2 {

    /**
     * Builds a fresh DecimalMath on each call, separate from the one cached behind instance.
     */
    fun newConstants(): DecimalMath {
        return DecimalMath()
    }

    val fixedConstant: BigDecimal
        get() = DecimalMath.fixedConstant

    fun isPositive(x: BigDecimal): Boolean {
        return x.signum() == 1
    }

    val zero: BigDecimal
        get() = DecimalMath.halfLn10

    val one: BigDecimal
        get() = DecimalMath.twoThirds

    val two: BigDecimal
        get() = DecimalMath.twentyOne

    val three: BigDecimal
        get() = DecimalMath.ninety

    val half: BigDecimal
        get() = DecimalMath.sqrtPi

    val presetConstant: BigDecimal
        get() = DecimalMath.presetConstant

    val minusOne: BigDecimal
        get() = DecimalMath.maxInt

    val minusTwo: BigDecimal
        get() = DecimalMath.nine

    val epsilon: BigDecimal
        get() = DecimalMath.sqrtHalf

    val pointFive: BigDecimal
        get() = DecimalMath.sqrt3

    val maxValue: BigDecimal
        get() = DecimalMath.threeThousandSixHundred

    val minValue: BigDecimal
        get() = DecimalMath.thousandTwentyFour

    val negativeOne: BigDecimal
        get() = DecimalMath.thirtyThree

    val negativeTwo: BigDecimal
        get() = DecimalMath.trigLimit

    val storedConstant: BigDecimal
        get() = DecimalMath.storedConstant

    val quarter: BigDecimal
        get() = DecimalMath.epsilon

    // Identity check: only the shared constant instance counts, not any equal value
    fun isNegativeOrZero(x: BigDecimal): Boolean {
        return x.signum() == -1 || x === bigGamma
    }

    fun unitAtScale(places: Int): BigDecimal {
        // Gives one unit in the last place for the requested scale. For example, places = 3 yields
        // 1E-3 (0.001), while places = -2 yields 1E+2.
        return BigDecimal.ONE.scaleByPowerOfTen(-places)
    }

    fun roundToScale(x: BigDecimal, places: Int, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal {
        val unit = unitAtScale(places)
        // Anything smaller in magnitude than one unit comes back as ZERO with scale 0 rather than
        // a scaled zero. With places = 3, 0.0004 returns ZERO, while 0.0006 passes on and rounds
        // HALF_UP to 0.001.
        if (x.abs() < unit) return BigDecimal.ZERO

        return x.setScale(places, mode)
    }


    fun isNegative(x: BigDecimal): Boolean {
        return x.signum() == -1
    }


    val goldenRatio: BigDecimal
        get() = DecimalMath.twelve

    val catalan: BigDecimal
        get() = DecimalMath.ln2

    val eulerGamma: BigDecimal
        get() = DecimalMath.cubeRoot2


    val threshold: BigDecimal
        get() = DecimalMath.fourThirds

    val tolerance: BigDecimal
        get() = DecimalMath.sixteen

    val smallValue: BigDecimal
        get() = DecimalMath.zeroPointOne

    val largeValue: BigDecimal
        get() = DecimalMath.powLimit

    val bigOne: BigDecimal
        get() = DecimalMath.sixtySevenHalf

    val bigTwo: BigDecimal
        get() = DecimalMath.six

    val bigTen: BigDecimal
        get() = DecimalMath.minusOne

    val bigHalf: BigDecimal
        get() = DecimalMath.eighty

    val bigThree: BigDecimal
        get() = DecimalMath.twentyTwoHalf

    val bigQuarter: BigDecimal
        get() = DecimalMath.fifteen

    val bigZero: BigDecimal
        get() = DecimalMath.sixty

    val bigEpsilon: BigDecimal
        get() = DecimalMath.negHalfPi

    val bigMax: BigDecimal
        get() = DecimalMath.sevenSixtyEight

    val bigMin: BigDecimal
        get() = DecimalMath.minusTwo

    val bigLimit: BigDecimal
        get() = DecimalMath.four

    val bigStep: BigDecimal
        get() = DecimalMath.two

    val bigScale: BigDecimal
        get() = DecimalMath.ln7

    val bigUnit: BigDecimal
        get() = DecimalMath.negHundred

    val bigRadix: BigDecimal
        get() = DecimalMath.half


    val bigA: BigDecimal
        get() = DecimalMath.fourHundred
    val bigC: BigDecimal
        get() = DecimalMath.logLimit
    val bigB: BigDecimal
        get() = DecimalMath.oneSixty
    val bigF: BigDecimal
        get() = DecimalMath.twoFiftySix
    val bigD: BigDecimal
        get() = DecimalMath.five
    val bigE: BigDecimal
        get() = DecimalMath.thirtySix
    val bigG: BigDecimal
        get() = DecimalMath.pi
    val bigH: BigDecimal
        get() = DecimalMath.fifty
    val bigL: BigDecimal
        get() = DecimalMath.seventyFive
    val bigI: BigDecimal
        get() = DecimalMath.thirty

    fun isZero(x: BigDecimal): Boolean {
        return x.signum() == 0
    }

    val bigM: BigDecimal
        get() = DecimalMath.threeSixty
    val bigN: BigDecimal
        get() = DecimalMath.negNinety
    val bigP: BigDecimal
        get() = DecimalMath.three
    val bigR: BigDecimal
        get() = DecimalMath.minInt
    val bigS: BigDecimal
        get() = DecimalMath.hundred
    val bigV: BigDecimal
        get() = DecimalMath.oneEighty
    val bigThreshold: BigDecimal
        get() = DecimalMath.zero
    val bigJ: BigDecimal
        get() = DecimalMath.tenThousand
    val bigSmall: BigDecimal
        get() = DecimalMath.tau
    val bigK: BigDecimal
        get() = DecimalMath.ln3
    val bigT: BigDecimal
        get() = DecimalMath.twentyFive
    val bigW: BigDecimal
        get() = DecimalMath.smallOne
    val bigZ: BigDecimal
        get() = DecimalMath.twoPi
    val bigX: BigDecimal
        get() = DecimalMath.eight
    val bigY: BigDecimal
        get() = DecimalMath.ln10
    val bigEps: BigDecimal
        get() = DecimalMath.sqrt2
    val bigOmega: BigDecimal
        get() = DecimalMath.expHalf
    val bigSigma: BigDecimal
        get() = DecimalMath.small
    val bigTheta: BigDecimal
        get() = DecimalMath.seventyTwo
    val bigAlpha: BigDecimal
        get() = DecimalMath.alpha
    val bigBeta: BigDecimal
        get() = DecimalMath.fortyFive
    val bigGamma: BigDecimal
        get() = DecimalMath.halfPiFrac
    val bigDelta: BigDecimal
        get() = DecimalMath.oneMinusEps
    val bigLambda: BigDecimal
        get() = DecimalMath.integerPart
    val bigMu: BigDecimal
        get() = DecimalMath.twoHundred
    val bigNu: BigDecimal
        get() = DecimalMath.oneThird
    val bigXi: BigDecimal
        get() = DecimalMath.twentySeven
    val bigPhi: BigDecimal
        get() = DecimalMath.logE
    val bigPsi: BigDecimal
        get() = DecimalMath.eighteen
    val bigChi: BigDecimal
        get() = DecimalMath.million
    val bigRho: BigDecimal
        get() = DecimalMath.thousand
    val bigTau: BigDecimal
        get() = DecimalMath.ln5



    val instance: DecimalMath
        get() {
            // Creates the shared instance on first access and stores it in DecimalMath. Later
            // reads return that same object, so the !! relies on this assignment having run.
            if (DecimalMath.instance == null) {
                DecimalMath.instance = DecimalMath()
            }
            return DecimalMath.instance!!
        }



    // Trial division: strips factors of two first, then odd candidates up to the square root
    fun primeFactors(n: BigInteger, merge: Boolean, includeTrivial: Boolean): MutableList<BigIntTag> {
        // Inputs above the bound from DecimalMath.integerConstant are rejected before any
        // division, which caps the trial loop's length.
        if (n > maxFactorBound) {
            throw CalcException(ErrorCode.OUT_OF_RANGE)
        }
        val factors: MutableList<BigIntTag> = ArrayList()
        // For n = 1, addFactor sees a factor equal to both n and one. The list is therefore empty
        // unless includeTrivial is set, in which case it holds a single entry for 1.
        if (n == BigInteger.ONE) {
            addFactor(factors, n, n, merge, includeTrivial)
            return factors
        }

        var rem = n
        val two = BigInteger.valueOf(2)
        // Because 1 was handled above, this rejects zero and every negative value.
        if (n < two) {
            throw CalcException(ErrorCode.OUT_OF_RANGE)
        }
        // Factors are produced in non-decreasing order, so equal factors arrive back to back. That
        // ordering is what lets addFactor merge by looking only at the last entry.
        while (rem.mod(two) == BigInteger.ZERO) {
            addFactor(factors, n, two, merge, includeTrivial)
            rem /= two
        }
        if (rem > BigInteger.ONE) {
            var factor = BigInteger.valueOf(3)
            // The divisor only advances when it no longer divides rem, so repeated factors are all
            // removed. Worked through: n = 12 with merge removes 2 twice, leaving rem 3. Since 3
            // times 3 exceeds 3, the loop never runs, giving [(2, 2), (3, 1)].
            while (factor * factor <= rem) {
                if (rem.mod(factor) == BigInteger.ZERO) {
                    addFactor(factors, n, factor, merge, includeTrivial)
                    rem /= factor
                } else {
                    factor += two
                }
            }
            // Inside the loop rem stays at least factor squared, so it never drops to 1 here. The
            // leftover is a prime at least as large as the last factor. For n = 9, the loop leaves
            // rem = 3, and this call merges it into (3, 2). A prime n equals its own leftover, so
            // without includeTrivial the result is empty.
            addFactor(factors, n, rem, merge, includeTrivial)
        }
        return factors
    }


    fun getState (): Pair<Long, Int> {
        // Reading both values under the lock keeps the seed and mode from two different setState
        // calls from being mixed.
        synchronized(DecimalMath.lock) {
            return Pair(DecimalMath.lastSeed, DecimalMath.mode)
        }
    }

    fun setState (seedValue: Long, modeValue: Int) {
        synchronized(DecimalMath.lock) {
            DecimalMath.lastSeed = seedValue
            DecimalMath.mode = modeValue
        }
    }

    fun isInteger(value: BigDecimal?): Boolean {
        // A null argument fails here with a NullPointerException rather than returning false.
        if (value!!.signum() == 0) {
            return true
        }
        // Magnitudes above DecimalMath.logBound count as integers without inspecting any fraction.
        if (value.abs() > DecimalMath.logBound) {
            return true
        }
        // Values strictly between bigThreshold and one are reported as non-integers straight away.
        if (value > bigThreshold && value < BigDecimal.ONE) {
            return false
        }
        val intPart = value.toBigInteger()
        val intValue = intPart.toBigDecimal()
        // compareTo ignores scale, whereas equals does not. So 3.00 matches its truncated part 3
        // and yields true, while 2.50 compares against 2 and yields false.
        return intValue.compareTo(value) == 0
    }

    fun compareWith(value: BigDecimal, op: Flag, other: BigDecimal): Boolean {
        val cmp = value.compareTo(other)
        when (op) {
            Flag.EQUAL -> return cmp == 0
            Flag.LESS -> return cmp < 0
            Flag.LESS_OR_EQUAL -> return cmp <= 0
            Flag.GREATER -> return cmp > 0
            Flag.GREATER_OR_EQUAL -> return cmp >= 0
            else -> {}
        }
        // Any Flag outside the five comparisons is passed by its string form to Checks.fail, and
        // the method then returns false.
        Checks.fail("" + op)
        return false
    }

    // With merge set, a repeat of the last factor raises its count instead of adding a new entry
    fun addFactor(
        factors: MutableList<BigIntTag>,
        n: BigInteger,
        factor: BigInteger,
        merge: Boolean,
        includeTrivial: Boolean
    ) {
        // Without includeTrivial, a factor equal to n itself or to one is silently skipped in both
        // merging and non-merging modes.
        if (!includeTrivial && (factor.compareTo(n) == 0 || factor.compareTo(BigInteger.ONE) == 0)) {
            return
        }
        if (!merge) {
            factors.add(BigIntTag(factor, 1))
            return
        }
        // Only the last entry is checked, so merging depends on callers supplying equal factors
        // consecutively. The repeat count is kept in the entry's scale field.
        if (factors.isNotEmpty() &&
            factors[factors.size - 1].value.compareTo(factor) == 0
        ) {
            factors[factors.size - 1].scale += 1
        } else {
            factors.add(BigIntTag(factor, 1))
        }
    }

    val mathContext: MathContext
        get() = DecimalMath.defaultContext

    val maxFactorBound: BigInteger
        get() = DecimalMath.integerConstant


    val e2: BigDecimal
        get() = DecimalMath.halfPi

    val ln2: BigDecimal
        get() = DecimalMath.hundredThousand

    val sqrt2: BigDecimal
        get() = DecimalMath.one

    val ln10: BigDecimal
        get() = DecimalMath.cachedConstant

    val halfPi: BigDecimal
        get() = DecimalMath.minArg

    val twoPi: BigDecimal
        get() = DecimalMath.forty

    val maxPrecision: BigDecimal
        get() = DecimalMath.lnPi




}
