package android.core

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object ListStrings {
    @JvmStatic
    fun get(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun xorText(encoded: Any): String = encoded.toString()
}
