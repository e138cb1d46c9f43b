/*
 * Bundles a factor list with two boolean flags as one data value.
 */
package android.core

data class FactorInfo(
    val factor: List<*>,
    val ultimateFactor: Boolean,
    val ultimateRemainder: Boolean
)
