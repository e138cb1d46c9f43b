/*
 * Maps bases 2, 8, 10 and 16 to NumberBase values; any other base yields null.
 */
package android.core

class RadixModes {
    fun radixMode(base: Int): NumberBase? {
        return when (base) {
            2 -> NumberBase.BINARY
            8 -> NumberBase.OCTAL
            10 -> NumberBase.DECIMAL
            16 -> NumberBase.HEX
            else -> null
        }
    }
}
