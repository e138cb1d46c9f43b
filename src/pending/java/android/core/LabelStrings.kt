package android.core

import java.math.BigDecimal

/** A pair of decimal values (max, min), as the polar form of a complex number; its companion holds hidden strings, returned unchanged. */
class LabelStrings(val max: BigDecimal, val min: BigDecimal) {
    companion object {
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun get(encoded: Any): String = encoded.toString()
    }
}
