/*
 * Pairs two TreeNode values and carries a static string decoder that Java can call on the class.
 */
package android.core

class ExprPair(val first: TreeNode, val second: TreeNode) {
    companion object {
        // Walks the string from its end, XOR-ing characters alternately with two keys
        @JvmStatic
        fun decodeXor(o: Any): String {
            val s = o as String
            val length = s.length
            val chars = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val current = s[i]
                val next = i - 1
                // The last character always takes 0xa, and the alternation counts from the end:
                // for length 3, indices 2 and 0 take 0xa and index 1 takes 0x53. A non-String
                // argument fails the cast above.
                chars[i] = (current.code xor 0xa).toChar()
                if (next < 0) {
                    break
                }
                i -= 2
                chars[next] = (s[next].code xor 0x53).toChar()
            }
            return String(chars)
        }
    }
}
