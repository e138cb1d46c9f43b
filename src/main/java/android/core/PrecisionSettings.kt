package android.core

import java.math.MathContext

/** Precision the graphs compute their scale steps with. */
object PrecisionSettings {

    /** The shared instance. */
    @JvmStatic
    val instance: PrecisionSettings get() = this

    /** The context of the scale computations ([DecimalMath.defaultContext]). */
    fun getMathContext(): MathContext = DecimalMath.defaultContext
}
