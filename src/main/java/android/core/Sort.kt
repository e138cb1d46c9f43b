package android.core

/** Part of a fraction being entered: the whole number, the numerator or the denominator. */
enum class Sort {
    WHOLE,
    NUMERATOR,
    DENOMINATOR;

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val M: Sort = WHOLE
        @JvmField val STANDARD: Sort = WHOLE
        @JvmField val FULL: Sort = WHOLE
        @JvmField val DEFAULT: Sort = WHOLE
        @JvmField val NONE: Sort = WHOLE
        @JvmField val NATURAL: Sort = WHOLE
        @JvmField val NORMAL: Sort = WHOLE
        @JvmField val Default: Sort = WHOLE
        @JvmField val defaultOrder: Sort = WHOLE
        @JvmField val Plain: Sort = WHOLE
        @JvmField val Ratio: Sort = NUMERATOR
        @JvmField val Symbolic: Sort = DENOMINATOR
    }
}
