package android.core

import java.math.MathContext

/** Defaults of decimal operations. */
object DecimalOps {

    /** The default working context ([DecimalMath.defaultContext]). */
    @JvmField
    val defaults: MathContext = DecimalMath.defaultContext
}
