package android.core

/** Precision a numeric evaluator works in. */
enum class Precision {
    DOUBLE
}
