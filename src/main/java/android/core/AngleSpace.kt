package android.core

import java.math.BigDecimal

/** Holder of the constant helper the physical constants table computes with. */
object AngleSpace {

    /** The shared constant holder ([DecimalMath.helper]). */
    @JvmField
    val helper: Constants2 = DecimalMath.helper
}

/** Scale of the units the constants table stores its values in: 1 (SI units). */
val Constants2.unitScale: BigDecimal get() = BigDecimal.ONE
