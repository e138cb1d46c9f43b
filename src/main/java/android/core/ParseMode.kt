package android.core

/** Context the expression text parser is in: decides which tokens end the current part. */
enum class ParseMode {
    DEFAULT,
    TOP_LEVEL,
    EXPRESSION,
    OPERAND,
    ARGUMENT,
    SINGLE_ARGUMENT,
    ARGUMENT_LIST,
    PAREN,
    BRACE,
    BRACKET,
    CONDITION,
    LIST_ITEM,
    MATRIX_CELL,
    ENVIRONMENT,
    COMMAND_GROUP,
    BEFORE_COMMAND,
    BEFORE_OTHER_COMMAND
}
