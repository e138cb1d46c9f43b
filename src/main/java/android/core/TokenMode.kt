package android.core

/** Kind of a named operand. */
enum class TokenMode {
    NAMED,
    VALUE
}
