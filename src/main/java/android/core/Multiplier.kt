/*
 * Holds a BigDecimal that starts at one, and each reset multiplies it by the fixed initial factor
 * under the given MathContext.
 */
package android.core

import java.math.BigDecimal
import java.math.MathContext

class Multiplier(
    private val initial: BigDecimal,
    private val mathContext: MathContext
) : Resettable {
    private var current: BigDecimal? = null

    init {
        setValue(BigDecimal.ONE)
    }

    override fun getValue(): BigDecimal? = current

    /**
     * Example: with initial 2 the value goes 1, 2, 4, 8 over successive resets and never returns
     * to one.
     */
    override fun reset() {
        val factor = getValue()!!
        setValue(factor.multiply(initial, mathContext))
    }

    private fun setValue(value: BigDecimal) {
        current = value
    }
}
