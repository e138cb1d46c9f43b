package android.core

/** Source of a candidate entry offered for insertion. */
enum class SourceType {
    CONSTANT,
    FUNCTION,
    FUNCTIONS,
    GROUPS,
    LITERAL,
    OPERATOR,
    OPERATORS,
    PLACEHOLDER,
    SINGLE,
    SYMBOLS,
    VARIABLE,
    WRAPPED
}
