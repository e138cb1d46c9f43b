/*
 * Holds a named value with unit, offset, fixed and hidden flags and a Policy kind; selected is the
 * only mutable field, and both constructors set it to false. The short constructor defaults offset
 * to zero, the flags to false and kind to Policy.DEFAULT. A static helper restores text by XOR
 * over its characters.
 */
package android.core

import java.math.BigDecimal

class ValueCell {

    val name: String
    val unit: String
    val value: BigDecimal
    val offset: BigDecimal
    val fixed: Boolean
    val hidden: Boolean
    val kind: Policy
    var selected: Boolean

    constructor(name: String, unit: String, value: BigDecimal) {
        this.name = name
        this.unit = unit
        this.value = value
        offset = BigDecimal.ZERO
        fixed = false
        hidden = false
        kind = Policy.DEFAULT
        selected = false
    }

    constructor(
        name: String,
        unit: String,
        value: BigDecimal,
        offset: BigDecimal,
        fixed: Boolean,
        hidden: Boolean,
        kind: Policy
    ) {
        this.name = name
        this.unit = unit
        this.value = value
        this.offset = offset
        this.fixed = fixed
        this.hidden = hidden
        this.kind = kind
        selected = false
    }

    companion object {
        // XOR-decodes a string from its end, alternating the keys 0x78 and 0x1b.
        @JvmStatic
        fun decodeText(encoded: Any): String {
            // Throws ClassCastException when encoded is not a String.
            val text = encoded as String
            val length = text.length
            val chars = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val charAt = text[i]
                val previous = i - 1
                chars[i] = (charAt.code xor 0x78).toChar()
                // At odd length the first character is reached last and gets 0x78; at even length
                // it takes 0x1b and the loop ends once i drops below zero.
                if (previous < 0) {
                    break
                }
                i -= 2
                chars[previous] = (text[previous].code xor 0x1b).toChar()
            }
            return String(chars)
        }
    }

    /** Kind of value a conversion group or constant descriptor handles. */
    enum class Kind {
        DEFAULT
    }
}
