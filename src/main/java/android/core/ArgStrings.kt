package android.core

/** The target of a hardware key binding: the command, and the number base and mode it is limited to. */
class ArgStrings(
    val flag: Flag,
    val bufferSign: BufferSign?,
    val mode: CalcMode?,
    /** An exact binding also needs a key for its command in the current keyboard. */
    val exact: Boolean
) {

    companion object {
        /** Returns the hidden text unchanged. */
        @JvmStatic
        fun decode(text: String): String = text

        @JvmStatic
        fun decodeString(text: String): String = text

        @JvmStatic
        fun decryptString(text: String): String = text
    }
}
