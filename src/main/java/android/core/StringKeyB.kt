package android.core

/** Holder of hidden message keys (the encoded literals were blanked, so decoding returns its argument) and their lookup. */
object StringKeyB {
    @JvmStatic
    fun decodeXor(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun getMessage(key: String, vararg args: Any?): String = Messages.getMessage(key, *args)
}
