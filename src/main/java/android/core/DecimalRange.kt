package android.core

import java.math.BigDecimal

class DecimalRange(private val context: Evaluator2?, var start: BigDecimal, var end: BigDecimal) {

    /** Whether [value] lies between [start] and [end] (both included). */
    fun contains(value: BigDecimal): Boolean = value >= start && value <= end
}
