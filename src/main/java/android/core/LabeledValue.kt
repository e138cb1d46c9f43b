/*
 * Pairs a fixed label with a TreeNode value that can be replaced, and has a static helper that
 * reverses a per-character XOR on a string.
 */
package android.core

class LabeledValue(val label: String, var value: TreeNode) {

    companion object {
        @JvmStatic
        fun decryptString(value: Any?): String {
            val text = value as String
            val result = CharArray(text.length)
            var index = text.length - 1
            while (index >= 0) {
                val decrypted = text[index].code xor 0x6d
                val next = index - 1
                result[index] = decrypted.toChar()
                if (next < 0) break
                index -= 2
                val decryptedPrev = text[next].code xor 0x42
                result[next] = decryptedPrev.toChar()
            }
            return String(result)
        }
    }

}
