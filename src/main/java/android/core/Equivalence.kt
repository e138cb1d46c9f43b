package android.core

/** Strictness of a node equivalence test. */
enum class Equivalence {
    STRICT
}
