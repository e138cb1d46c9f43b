package android.core

import java.math.BigDecimal
import java.math.MathContext

/** Decimal arithmetic as the graph and label code name it: the same class as [DecimalMath]. */
typealias HighPrecisionMath = DecimalMath

// Values read from the constant holder ([DecimalMath.helper]) in call form or under names Constants2 lacks.

/** 2, the step of halving and doubling. */
fun Constants2.bigStep(): BigDecimal = DecimalMath.two

/** 2. */
fun Constants2.two(): BigDecimal = DecimalMath.two

/** 4. */
fun Constants2.four(): BigDecimal = DecimalMath.four

/** 8. */
fun Constants2.eight(): BigDecimal = DecimalMath.eight

/** 9. */
fun Constants2.nine(): BigDecimal = DecimalMath.nine

/** 16. */
fun Constants2.sixteen(): BigDecimal = DecimalMath.sixteen

/** 27. */
fun Constants2.twentySeven(): BigDecimal = DecimalMath.twentySeven

/** −3. */
fun Constants2.minusThree(): BigDecimal = BigDecimal.valueOf(-3)

/** 60. */
fun Constants2.bigZero(): BigDecimal = DecimalMath.sixty

/** 0. */
fun Constants2.getZero(): BigDecimal = BigDecimal.ZERO

/** 1. */
fun Constants2.bigUnit(): BigDecimal = BigDecimal.ONE

/** 4. */
fun Constants2.bigLimit(): BigDecimal = DecimalMath.four

/** 5. */
fun Constants2.bigD(): BigDecimal = DecimalMath.five

/** π. */
fun Constants2.bigG(): BigDecimal = DecimalMath.pi

/** The value that stands for −0. */
fun Constants2.bigGamma(): BigDecimal = DecimalMath.halfPiFrac

/** 0. */
fun Constants2.bigThreshold(): BigDecimal = DecimalMath.zero

/** The smallest step of the working precision. */
fun Constants2.bigEpsilon(): BigDecimal = BigDecimal.ONE.movePointLeft(DecimalMath.defaultContext.precision)

/** e². */
fun Constants2.e2(): BigDecimal = DecimalMath.alpha.multiply(DecimalMath.alpha, DecimalMath.defaultContext)

/** The bound below which whole numbers are split into prime factors. */
fun Constants2.bigLambda(): BigDecimal = bigLambda

/** The largest value shown. */
fun Constants2.maxValue(): BigDecimal = maxValue

/** The default working context. */
fun Constants2.mathContext(): MathContext = DecimalMath.defaultContext

/** 200. */
fun Constants2.getTwoHundred(): BigDecimal = DecimalMath.twoHundred

/** 256. */
fun Constants2.twoHundredFiftySix(): BigDecimal = DecimalMath.twoFiftySix

/** 2/3. */
fun Constants2.getTwoThirds(): BigDecimal = DecimalMath.twoThirds

/** −2. */
fun Constants2.getMinusTwo(): BigDecimal = DecimalMath.minusTwo

/** 3600. */
fun Constants2.getThreeThousandSixHundred(): BigDecimal = DecimalMath.threeThousandSixHundred

/** ln π. */
fun Constants2.getLnPi(): BigDecimal = DecimalMath.lnPi

/** 1e9: the largest value the scales show in plain form. */
fun Constants2.largeValue(): BigDecimal = DecimalMath.powLimit

/** 1: the value a scale compares against. */
fun Constants2.referenceValue(): BigDecimal = BigDecimal.ONE

/** 1e12: the right end of a graph range. */
fun Constants2.upperLimit(): BigDecimal = DecimalMath.trigLimit

/** 1e12: the end of a value range. */
fun Constants2.rangeEnd(): BigDecimal = DecimalMath.trigLimit

/** 2π: the full turn of a polar graph. */
fun Constants2.angleScale(): BigDecimal = DecimalMath.twoPi

/** 12: the first division of the full turn. */
fun Constants2.firstRayDivisor(): BigDecimal = DecimalMath.twelve

/** 8: the second division of the full turn. */
fun Constants2.secondRayDivisor(): BigDecimal = DecimalMath.eight

/** 2: the multiplier of a half-turn ray. */
fun Constants2.rayMultiplier(): BigDecimal = DecimalMath.two

/** The shared instance (read as `helper.getLastSeed()`). */
fun Constants2.getLastSeed(): DecimalMath = DecimalMath.instance

/** Is [x] whole? */
fun Constants2.isWhole(x: BigDecimal?): Boolean = isInteger(x)

/** Is [x] whole and odd? */
fun Constants2.isOddInteger(x: BigDecimal): Boolean = isInteger(x) && x.toBigInteger().testBit(0)

/** Is [x] shown exactly without a fraction part (a whole number)? */
fun Constants2.significantDigits(x: BigDecimal): Boolean = x.signum() == 0 || x.stripTrailingZeros().scale() <= 0

/** 36. */
val Constants2.thirtySix: BigDecimal get() = DecimalMath.thirtySix

/** √3. */
val Constants2.sqrt3: BigDecimal get() = DecimalMath.sqrt3


/** 1/2. */
val Constants2.lock: BigDecimal get() = DecimalMath.half

/** 1/3. */
val Constants2.oneThird: BigDecimal get() = DecimalMath.oneThird

/** 1/3. */
val Constants2.unitThird: BigDecimal get() = DecimalMath.oneThird

/** 135. */
val Constants2.hundredThirtyFive: BigDecimal get() = BigDecimal.valueOf(135)

/** ln 7. */
val Constants2.ln7: BigDecimal get() = DecimalMath.ln7


/** 768. */
val Constants2.sevenSixtyEight: BigDecimal get() = DecimalMath.sevenSixtyEight

/** 10: the factor between the scientific label steps. */
val Constants2.golden: BigDecimal get() = BigDecimal.TEN

/** The shared instance (read as `helper.getInstance()`). */
fun Constants2.getInstance(): DecimalMath = instance

/** π. */
val Constants2.pi: BigDecimal get() = DecimalMath.pi
