package android.core

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object KeyDecoder {
    @JvmStatic
    fun decode(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun decodeString(encoded: Any): String = encoded.toString()
}
