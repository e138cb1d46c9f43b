/*
 * Value object identified by an anchor type and an optional command. Equality and hashing use both
 * fields. Its companion holds two static string helpers.
 */
package android.core

class Page(val anchorType: AnchorType, val command: ActionType2? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Page) return false

        if (anchorType != other.anchorType) return false
        return command == other.command
    }

    override fun hashCode(): Int {
        var result = anchorType.hashCode()
        // Uses the usual 31-multiplier combination. A null command contributes 0, which agrees
        // with equals treating two null commands as equal.
        result = 31 * result + (command?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Page(anchorType=$anchorType, command=$command)"
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()

        /**
         * Works in pairs from the end: the character at index i is XORed with 0x54 and the one
         * before it with 0x42. For length 3, indices 2 and 0 use 0x54 and index 1 uses 0x42. A
         * null or non-String buffer fails the cast.
         */
        @JvmStatic
        fun unscramble(buffer: Any?): String {
            val s = buffer as String
            val n = s.length
            val r = CharArray(n)
            var i = n - 1
            // Characters are restored from the end, alternating between two keys
            while (i >= 0) {
                val next = i - 1
                r[i] = (s[i].code xor 0x54).toChar()

                // Stops once index 0 has been written, so an odd length never reads or writes
                // before the start.
                if (next < 0) break

                i -= 2
                r[next] = (s[next].code xor 0x42).toChar()
            }
            return String(r)
        }
    }
}
