package android.core

import java.io.Serializable

/** A position mark on a node: which mark ([key]) and the cursor position it stands at ([value]). */
data class Attribute(var key: ArgKey, var value: Int) : Serializable {

    companion object {
        /** Returns the hidden string as it is. */
        @JvmStatic
        fun decode(s: String): String = s

        /** Returns the hidden string as it is. */
        @JvmStatic
        fun decodeString(s: String): String = s
    }
}

/** The cursor position the mark stands at (see [Attribute.value]). */
fun Attribute.getOffset(): Int = value
