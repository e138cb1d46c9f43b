package android.core

/** How a result is represented (plain decimal [h], fractions [c]/[L], and the other forms callers name). */
enum class Policy {
    h,
    c,
    L,
    E,
    SPECIAL,
    LIST,
    DECIMAL,
    SCIENTIFIC,
    SYMBOLIC,
    DERIVATIVE,
    RANGE,
    FIXED,
    CENTER;

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val DEFAULT: Policy = h
        @JvmField val Default: Policy = h
        @JvmField val NUMERIC: Policy = h
        @JvmField val PLAIN: Policy = h
        @JvmField val instance: Policy = h
        @JvmField val STANDARD: Policy = h
        @JvmField val NONE: Policy = h
        @JvmField val UNDEFINED: Policy = h
        @JvmField val AUTO: Policy = h
        @JvmField val FRACTION: Policy = c
        @JvmField val TWO_PARTS: Policy = c
        @JvmField val RATIONAL: Policy = c
        @JvmField val MIXED: Policy = L
        @JvmField val THREE_PARTS: Policy = L
    }
}
