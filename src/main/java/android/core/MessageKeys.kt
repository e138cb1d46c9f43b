package android.core

/** Bounds of one section of a number's digits; its companion holds hidden message keys and looks messages up. */
class MessageKeys {
    var start: Int = 0
    var end: Int = 0

    companion object {
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun getMessage(key: String, vararg args: Any?): String = Messages.getMessage(key, *args)
    }
}
