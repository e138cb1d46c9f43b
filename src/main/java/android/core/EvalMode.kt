package android.core

/** Mode of an evaluation run. */
enum class EvalMode {
    CLASSIFY,
    NUMERIC,
    SAMPLING,
    SILENT
}
