package android.core

class FormatSettings {
    var alignment: ColorKeys? = ColorKeys.MAIN
    var label: String? = null
    var visible = true
    var overflow: ErrorCode? = null
    var bold = false
    var scale = 1.0f
    var minWidth = Float.NaN
    var colorScheme = EvalFlags.NORMAL
    var shadow = false
    var italic = false
    var underline = false
    var strike = false
    var hidden = false
    var rounded = false
    var locked = false

    companion object {
        // Reverses the alternating two-key XOR applied to obfuscated strings.
        @JvmStatic
        fun xorDecode(s: Any): String {
            val encoded = s as String
            val out = CharArray(encoded.length)
            var i = encoded.length - 1
            while (i >= 0) {
                out[i] = (encoded[i].code xor 69).toChar()
                if (i - 1 >= 0) {
                    out[i - 1] = (encoded[i - 1].code xor 116).toChar()
                }
                i -= 2
            }
            return String(out)
        }
    }
}
