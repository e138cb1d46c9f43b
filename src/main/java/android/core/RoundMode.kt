package android.core

/** Rounding of a formatted expression. */
enum class RoundMode {
    l
}
