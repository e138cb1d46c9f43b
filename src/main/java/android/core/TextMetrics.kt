package android.core

class TextMetrics(text: String, lines: Int, scale: Float) {
  var text: String = text
    @JvmName("textValue") get
  var lines: Int = lines
    @JvmName("linesValue") get
  var scale: Float = scale
    @JvmName("scaleValue") get

  /** The font family name. */
  fun getText(): String = text

  /** The font style (Typeface style bits). */
  fun getLines(): Int = lines

  /** The size factor. */
  fun getScale(): Float = scale


  companion object {
    // Reverses the XOR masking (0x50 / 0x48 on alternating characters) of an encoded string.
    @JvmStatic
    fun decodeString(o: Any?): String {
        val input = o as String
        val length = input.length
        val chars = CharArray(length)
        var i = length - 1
        while (i >= 0) {
            val ch = input[i]
            val i1 = i - 1
            chars[i] = (ch.code xor 0x50).toChar()
            if (i1 < 0) break
            i -= 2
            chars[i1] = (input[i1].code xor 0x48).toChar()
        }
        return String(chars)
    }
}
}
