package android.core

import java.math.BigDecimal
import java.math.MathContext

/** The powers x⁰, x¹, x², ... of [x] for a power series, computed in [mathContext]. */
class DecimalTerm(private val x: BigDecimal, private val mathContext: MathContext) : Resettable {

    private var current: BigDecimal = BigDecimal.ONE

    override fun getValue(): BigDecimal? = current

    override fun reset() {
        current = current.multiply(x, mathContext)
    }
}
