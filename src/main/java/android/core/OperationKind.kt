package android.core

/** Operation a kind node applies to its function. */
enum class OperationKind {
    CROSS_PRODUCT,
    DERIVATIVE,
    DIVIDE,
    INTERPOLATE,
    SOLVE,
    WEIGHTED_TERM
}
