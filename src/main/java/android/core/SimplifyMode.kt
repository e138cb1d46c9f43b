package android.core

/** How far the solver simplifies a result, and which side of a bound it keeps. */
enum class SimplifyMode {
    EXACT,
    FULL,
    GREATER_THAN,
    LESS_THAN,
    LIGHT,
    LOWER,
    NONE,
    None,
    Primary,
    Secondary,
    UPPER
}
