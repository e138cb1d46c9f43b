package android.core

/** Strategy of the solver. */
enum class SolverMode {
    FALLBACK
}
