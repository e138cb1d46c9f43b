package android.core

/** Operator placed between the terms of a chain. */
enum class Operator {
    IMPLICIT,
    Primary,
    Secondary
}
