package android.core

/** Where a unary operator stands relative to its operand. */
enum class ArityKind {
    POSTFIX,
    PREFIX
}
