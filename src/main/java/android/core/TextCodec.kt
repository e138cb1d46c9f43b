package android.core

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object TextCodec {
    @JvmStatic
    fun decode(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun decryptString(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun unscramble(encoded: Any): String = encoded.toString()
}
