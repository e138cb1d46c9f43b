package android.core

/** Metrics of one laid-out line of a text block: position, width, ascent, descent, baseline and end index. */
class LineInfo {
    var x: Float = 0f
    var width: Float = 0f
    var ascent: Float = 0f
        @JvmName("ascentValue") set
    var descent: Float = 0f
        @JvmName("descentValue") set
    var baseline: Float = 0f
        @JvmName("baselineValue") set
    var endIndex: Int = 0

    /** Top edge of the line. */
    val top: Float
        get() = baseline - ascent

    /** Bottom edge of the line. */
    val bottom: Float
        get() = baseline + descent

    fun setStart(start: Float) {
        x = start
    }

    fun setEnd(end: Float) {
        width = end - x
    }

    fun setAscent(value: Float) {
        ascent = value
    }

    fun setDescent(value: Float) {
        descent = value
    }

    fun setBaseline(value: Float) {
        baseline = value
    }

    fun setIndex(index: Int) {
        endIndex = index
    }

    companion object {
        /** Hidden-string decoder: returns its argument. */
        @JvmStatic
        fun decode(o: Any?): String = o as String
    }
}
