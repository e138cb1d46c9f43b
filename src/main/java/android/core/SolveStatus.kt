package android.core

/** Outcome of one solving step. */
enum class SolveStatus {
    POLYNOMIAL,
    SOLVED,
    SUBSTITUTE,
    SUCCESS,
    UNSOLVABLE
}
