package android.core

/** What form a builder gives its results in. */
enum class ResultMode {
    Default,
    STANDARD,
    NUMERIC
}
