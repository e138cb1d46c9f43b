package app.syredex.utils

/** Holder of hidden strings: the encoded literals were blanked, so each method returns its argument unchanged. */
object RecognizeImageResult {
    @JvmStatic
    fun decode(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun decodeString(encoded: Any): String = encoded.toString()

    @JvmStatic
    fun decryptString(encoded: Any): String = encoded.toString()
}
