package android.core

/** One of the three angle units, in the order of the angle-unit menu. */
enum class UnitChoice {
    FIRST,
    SECOND,
    THIRD
}
