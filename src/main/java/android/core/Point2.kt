package android.core

/** A point of a graph: x and y, and z for 3-D plots. */
data class Point2(var x: Double = 0.0, var y: Double = 0.0, var z: Double = 0.0) {

    constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

    companion object {
        /** Hidden-string decoder: returns its argument. */
        @JvmStatic
        fun decodeString(o: Any?): String = o as String

        @JvmStatic
        fun decode(o: Any?): String = o as String

        @JvmStatic
        fun getString(o: Any?): String = o as String
    }
}
