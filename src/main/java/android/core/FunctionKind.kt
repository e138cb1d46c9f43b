package android.core

/** Function of a solver rule: the group it belongs to, or the kind of node it applies to. */
enum class FunctionKind {
    ANY_NODE_1,
    ANY_NODE_2,
    ANY_NODE_3,
    ANY_NODE_4,
    ANY_NODE_5,
    ANY_NODE_6,
    ANY_NODE_7,
    ANY_NODE_8,
    CUBIC_REGRESSION,
    EXPONENTIAL_REGRESSION,
    FUNCTION_OR_SEQUENCE_1,
    FUNCTION_OR_SEQUENCE_2,
    FUNCTION_OR_SEQUENCE_3,
    LINEAR_REGRESSION,
    LOGARITHMIC_REGRESSION,
    POLYNOMIAL_REGRESSION,
    QUADRATIC_REGRESSION,
    BASIC,
    CORE,
    EXTENDED,
    FINAL
}
