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

/** The kind of the text run (see [TextSpan.span]). */
fun TextSpan.getKind(): SpanStyle? = span

/** Sets the kind of the text run. */
fun TextSpan.setKind(kind: SpanStyle?) {
    span = kind
}
