package android.core

/** A sampled point (x, y) of a function; its companion holds hidden strings, returned unchanged as their literals were blanked. */
class ItemStrings {
    var x: Double = 0.0
    var y: Double = 0.0

    companion object {
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun getString(encoded: Any): String = encoded.toString()
    }
}
