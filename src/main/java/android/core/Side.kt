package android.core

/** Where a graph leaves the plot between two samples, or the sign class of an interval. */
enum class Side {
    UNDEFINED,
    TOP,
    BOTTOM,
    TOP_EDGE,
    BOTTOM_EDGE,
    FROM_TOP,
    FROM_BOTTOM,
    BOTH_POSITIVE,
    BOTH_NEGATIVE,
    POSITIVE_NEGATIVE,
    NEGATIVE_POSITIVE
}
