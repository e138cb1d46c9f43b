package android.core

/** Holder of hidden strings: the encoded literals were blanked, so [decode] returns its argument unchanged. */
object ValueDecoder {
    @JvmStatic
    fun decode(encoded: Any): String = encoded.toString()
}
