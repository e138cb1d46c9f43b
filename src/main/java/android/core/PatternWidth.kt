package android.core

/** Width of the pattern a formatted expression is laid out in. */
enum class PatternWidth {
    c
}
