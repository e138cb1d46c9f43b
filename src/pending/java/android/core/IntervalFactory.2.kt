/*
 * Hands out Interval2's one as primary and zero as default.
 */
package android.core

class IntervalFactory {
    val primary: Interval2
        get() {
        return Interval2.getOne()
        }

    val default: Interval2
        get() {
        return Interval2.getZero()
        }
}
