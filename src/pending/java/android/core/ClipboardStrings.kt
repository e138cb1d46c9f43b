package android.core

/** Points at one operand (by index) of a node; its companion holds hidden strings, returned unchanged as their literals were blanked. */
class ClipboardStrings(val node: Node, val operandIndex: Int) {
    companion object {
        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()
    }
}
