package android.core

/** Kind of a computed result. */
enum class ResultKind {
    DECIMAL,
    E,
    ERROR,
    FORMULA,
    FRACTION,
    K,
    M,
    NUMBER,
    PERCENT,
    ROOT,
    TEXT,
    VALUE,
    c,
    h,
    l
}
