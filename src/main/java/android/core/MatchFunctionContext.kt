/*
 * Groups an expression, its matched values and an optional substitute name as a value object.
 * equals and hashCode both use all three fields, so contexts with equal parts match as map or set
 * keys. The companion has two string helpers: one returns the argument's toString, and the other
 * XORs characters with two alternating constants, starting from the end.
 */
package android.core

class MatchFunctionContext(val expression: Evaluator2, val matchedValues: OptionList, val substituteXName: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchFunctionContext) return false

        if (expression != other.expression) return false
        if (matchedValues != other.matchedValues) return false
        if (substituteXName != other.substituteXName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = expression.hashCode()
        result = 31 * result + (matchedValues?.hashCode() ?: 0)
        result = 31 * result + (substituteXName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MatchFunctionContext(ee=$expression, matchedValues=$matchedValues, substituteXName=$substituteXName)"
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()


        // Decodes a string by XOR-ing its characters, from the end, alternately with two keys.
        @JvmStatic
        fun decryptString(s: Any): String {
            // A non-String argument makes this cast throw ClassCastException.
            val r = s as String
            val len = r.length
            val out = CharArray(len)
            var i = len - 1
            while (i >= 0) {
                // Working back from the end, the last character uses the first constant and the
                // one before it the second; for length 3, indices 2 and 0 use the first and index
                // 1 the second.
                out[i] = (r[i].code xor 0x28).toChar()
                // Stops once index 0 has been handled by the first constant, which happens for odd
                // lengths.
                if (--i < 0) break
                out[i] = (r[i].code xor 0x65).toChar()
                --i
            }
            return String(out)
        }
    }
}
