package android.core

/** How well an operator matches a pattern. */
enum class OperatorMatch {
    NONE,
    PARTIAL,
    FULL
}
