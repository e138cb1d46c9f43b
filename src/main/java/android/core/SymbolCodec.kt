package android.core

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object SymbolCodec {
    @JvmStatic
    fun decryptString(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun unscramble(encoded: Any): String = encoded.toString()
}
