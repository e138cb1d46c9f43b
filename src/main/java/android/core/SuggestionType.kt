package android.core

/** Kind of follow-up result suggested for an expression. */
enum class SuggestionType {
    ASSIGNMENT,
    BASE,
    CONVERSION,
    DECIMAL,
    FUNCTION,
    ROOT,
    ROOT_FUNCTION,
    SOLVE
}
