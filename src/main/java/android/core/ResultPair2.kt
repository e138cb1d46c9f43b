package android.core

class ResultPair2(var first: KeyStroke, var second: ArgStrings) {

    companion object {
        // Undoes the alternating XOR (0x68 / 0x6b) applied from the end of the string
        @JvmStatic
        fun decodeString(o: Any): String {
            val s = o as String
            val cv = CharArray(s.length)
            var index = cv.size - 1
            while (index >= 0) {
                cv[index] = (104 xor s[index].code).toChar()
                --index
                if (index < 0) break
                cv[index] = (107 xor s[index].code).toChar()
                --index
            }
            return String(cv)
        }
    }
}
