package android.core

/** Kind of a token or of an operator group (function, infix, postfix ...). */
enum class TokenKind {
    PLAIN,
    ALIASED,
    NUMBER,
    SYMBOL,
    SEPARATOR,
    BRACE,
    ANGLE,
    EMPTY,
    HASH,
    OPERATOR,
    FUNCTION,
    BINARY,
    INFIX,
    POSTFIX
}
