package android.core

/** Kind of a text run found by the expression text parser. */
enum class SpanStyle {
    NUMBER,
    IDENTIFIER,
    SYMBOL,
    COMMAND,
    BOOLEAN,
    OPEN_BRACE,
    OPEN_BRACKET,
    SEMICOLON
}
