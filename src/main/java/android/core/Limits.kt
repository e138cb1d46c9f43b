package android.core

import java.math.BigDecimal

/** Limits of the values the rules accept. */
object Limits {

    /** The largest value a range rule accepts: the largest value the calculator handles (1e999999999 less one step). */
    @JvmStatic
    fun maxValue(): BigDecimal = BigDecimal.ONE.scaleByPowerOfTen(999_999_999)
}
