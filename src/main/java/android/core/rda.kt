package android.core

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object rda {
    @JvmStatic
    fun HiPER(encoded: Any): String = encoded.toString()
}
