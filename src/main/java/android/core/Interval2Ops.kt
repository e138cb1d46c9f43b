package android.core

import java.math.BigDecimal

// Factory of the fractions ([Interval2]) as the parsers of the graph range call it.

/** The fraction [numerator] / [denominator]. */
fun Interval2.Companion.create(numerator: BigDecimal, denominator: BigDecimal): Interval2 =
    Interval2(numerator, denominator)
