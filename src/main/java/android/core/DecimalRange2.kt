/*
 * Holds a min and max pair of BigDecimal values and provides string helpers: two return their
 * argument's toString unchanged, and one undoes an alternating XOR mask on each character.
 */
package android.core

import java.math.BigDecimal

class DecimalRange2 {
    /**
     * These are lateinit, so with the no-argument constructor, reading min or max (including
     * through toString) before assigning them throws UninitializedPropertyAccessException.
     */
    lateinit var min: BigDecimal
    lateinit var max: BigDecimal

    constructor()

    constructor(_min: BigDecimal, _max: BigDecimal) {
        min = _min
        max = _max
    }

    public override fun toString(): String {
        return min.toString() + "" + max
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        /**
         * Same behaviour as decodeString.
         */
        @JvmStatic
        fun get(encoded: Any): String = encoded.toString()

        // Decodes a string whose characters are XOR-masked alternately with 0x41 and 0x70
        @JvmStatic
        fun decode(o: Any?): String {
            // The cast fails for null or any argument that is not a String; an empty string skips
            // the loop and returns empty.
            val s = o as String
            val length = s.length
            val cs = CharArray(length)
            // Walks backward two characters at a time from the last index, so the mask depends on
            // distance from the end: for length 3, indices 2 and 0 take 0x41 and index 1 takes
            // 0x70.
            var i = length - 1
            while (i >= 0) {
                val charAt = s[i]
                val i1 = i - 1
                cs[i] = (charAt.code xor 0x41).toChar()
                // This break is reached only for odd lengths, when the walk lands on index 0 with
                // no earlier partner.
                if (i1 < 0) {
                    break
                }
                i -= 2
                cs[i1] = (s[i1].code xor 0x70).toChar()
            }
            return String(cs)
        }
    }
}
