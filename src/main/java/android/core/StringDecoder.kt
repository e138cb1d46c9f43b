package android.core

import android.view.View

abstract class StringDecoder {
    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun decodeString(encoded: Any): String = encoded.toString()

        // characters counted from the end alternate between xor 0x11 and xor 0x4e
        @JvmStatic
        fun decode(encoded: Any): String {

            val r: String = encoded as String
            return r.mapIndexed { index, letter ->
                if ((r.length - 1 - index) % 2 == 0) {
                    letter.code.xor(17).toChar()
                } else {
                    letter.code.xor(78).toChar()
                }
            }.joinToString("")
        }

        @JvmStatic
        fun requireView(view: View, b: Boolean) {
        }

    }
}
