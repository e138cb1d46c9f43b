/*
 * Holds two mutable PairValue fields and returns each through a plain getter.
 */
package android.core

class FxPair(
    @JvmField var first: PairValue,
    @JvmField var second: PairValue
) {
    fun secondValue(): PairValue = second

    fun firstValue(): PairValue = first
}
