package android.core

import java.math.BigDecimal

/** A running value of a series (such as the powers of x): read it with [getValue], step it with [reset]. */
interface Resettable {

    /** The current value. */
    fun getValue(): BigDecimal?

    /** Steps to the next value. */
    fun reset()
}
