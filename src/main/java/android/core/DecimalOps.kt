package android.core

import java.math.BigDecimal
import java.math.MathContext

/** Defaults of decimal operations. */
object DecimalOps {

    /** The defaults of the decimal rules. */
    @JvmField
    val defaults: Defaults = Defaults

    /** The working context and the sign factor of the decimal rules. */
    object Defaults {
        /** The default working context ([DecimalMath.defaultContext]). */
        fun precision(): MathContext = DecimalMath.defaultContext

        /** The factor that flips a sign. */
        fun factor(): BigDecimal = DecimalMath.minusOne
    }
}
