package android.core

/** Metrics of one laid-out line of rich text: ascent, descent, baseline, width and end index. */
class LineBox {
    var ascent: Float = 0f
    var descent: Float = 0f
    var baseline: Float = 0f
    var width: Float = 0f
    var end: Int = 0

    companion object {
        /** Hidden-string decoder: returns its argument. */
        @JvmStatic
        fun decodeString(o: Any?): String = o as String

        /** Hidden-string decoder: returns its argument. */
        @JvmStatic
        fun decryptString(o: Any?): String = o as String
    }
}
