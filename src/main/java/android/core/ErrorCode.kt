package android.core

/** Outcome of an evaluation step: [x] is no error, the other constants name the failure. */
enum class ErrorCode {
    x,
    NO_SOLUTION,
    INFINITE_SOLUTIONS,
    ja,
    D,
    U,
    Ea,
    xa,
    NOT_A_MATRIX,
    SIZE_MISMATCH,
    NOT_SOLVABLE,
    UNSUPPORTED_EXPRESSION,
    VECTOR_LENGTH_MISMATCH,
    NOT_A_VECTOR,
    EIGEN_FAILURE,
    ZERO_LENGTH,
    INDEX_NOT_INTEGER,
    INDEX_OUT_OF_RANGE,
    NOT_SQUARE,
    SINGULAR_MATRIX,
    DIVISION_SIZE_MISMATCH,
    CROSS_PRODUCT_DIMENSION,
    INVALID_RANGE,
    EMPTY_MATRIX,
    VARIABLE_CONFLICT,
    NO_PIVOT,
    PRODUCT_SIZE_MISMATCH,
    MATRIX_OPERAND,
    NOT_INTEGER,
    SIZE_OUT_OF_RANGE,
    InvalidArgument,
    ZERO_VALUE,
    NO_VALUE,
    COMPLEX_RESULT,
    UNSUPPORTED,
    INVALID_EXPRESSION,
    INDETERMINATE,
    ARITHMETIC,
    FRACTION,
    INVALID_NAME,
    EMPTY,
    AMBIGUOUS_ARGUMENT,
    UNDEFINED,
    DOMAIN_ERROR,
    INVALID_OPERATION,
    INVALID_LABEL,
    other,
    KIND_A,
    KIND_B,
    NOT_BOOLEAN,
    MULTIPLE_DECIMALS,
    INVALID_NUMBER,
    OUT_OF_RANGE,
    LIMIT_TARGET,
    EVALUATED,
    INTERNAL,
    TIMEOUT,
    INVALID_INPUT,
    INVALID_EQUATION,
    NOT_LINEAR,
    SINGULAR,
    NO_CONVERGENCE,
    NOT_DIFFERENTIABLE,
    UNDEFINED_DERIVATIVE,
    RIGHT_CHILD,
    LEFT_CHILD,
    BOTH_PARTS,
    LOWER_PART,
    ALL_PARTS,
    UPPER_PART,
    CENTER_PART,
    SUFFIX_PART,
    LIST,
    MULTI,
    SYMBOLIC,
    PERCENTILE_OUT_OF_RANGE,
    INVALID_FREQUENCY,
    NON_INTEGER_FREQUENCY,
    RELATIVE_FREQUENCY_SUM,
    INVALID_FREQUENCY_TOTAL,
    INVALID_WEIGHTED_DATA_WITH_ARGUMENT,
    INVALID_WEIGHTED_DATA,
    INVALID_DATA_LIST_WITH_ARGUMENT,
    INVALID_DATA_LIST,
    WEIGHTS_NOT_ALLOWED,
    TOO_FEW_POINTS,
    NOT_NUMERIC_RESULT,
    NOT_A_NUMBER,
    PAIRED_DATA_EXPECTED,
    fa,
    OVERFLOW,
    NOT_NUMERIC,
    Ma,
    STYLED_CONTAINER,
    INVALID_STRUCTURE,
    INVALID,
    TOO_MANY_RELATIONS,
    NESTED_CONDITION,
    GENERAL,
    INVALID_OPERAND;

    /** Key of the message that tells of this code. */
    fun messageId(): String = name

    /** Text of the message for this code. */
    fun getText(): String = Messages.getMessage(messageId())

    /** Text of the message for this code. */
    fun describe(): String = getText()

    /** Whether this state stops the session's work from being recorded (every code but [x], no error). */
    fun isBlocking(): Boolean = this != x

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val NONE: ErrorCode = x
        @JvmField val None: ErrorCode = x
        @JvmField val none: ErrorCode = x
        @JvmField val OK: ErrorCode = x
    }
}
