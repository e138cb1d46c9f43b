package android.core

class StateHolder2(var state: Node, var index: Int) {

    constructor(state: Node) : this(state, 0)

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        // Hidden text; returned unchanged.
        @JvmStatic
        fun decrypt(s: String): String = s

        // Decodes a string by XOR-ing characters from the end, alternating keys 0x2e and 0x2a
        @JvmStatic
        fun decode(o: Any?): String {
            val s = o as String
            val length = s.length
            val chars = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val charAt = s[i]
                val prev = i - 1
                chars[i] = (charAt.code xor 0x2e).toChar()
                if (prev < 0) {
                    break
                }
                i -= 2
                chars[prev] = (s[prev].code xor 0x2a).toChar()
            }
            return String(chars)
        }
    }

    override fun toString(): String {
        return this.state.toString() + (this.index).toString()
    }
}
