/*
 * Holds a start and end BigDecimal together with an optional owning Builder, exposing only the two
 * bounds through getters.
 */
package android.core

import java.math.BigDecimal

class Interval (
    private val owner: Builder?,
    private var start: BigDecimal,
    private var end: BigDecimal
) {
    fun getStart(): BigDecimal {
        return start
    }

    fun getEnd(): BigDecimal {
        return end
    }
}
