package android.core

/** Holder of hidden label keys (the encoded literals were blanked, so decoding returns its argument) and their texts. */
object Labels {
    @JvmStatic
    fun decode(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun decodeString(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun text(key: String, vararg args: Any?): String = Messages.getMessage(key, *args)
}
