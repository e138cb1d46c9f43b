package android.core

/** How strictly two nodes are compared when one is merged into the other ([Node.tryMerge]). */
enum class Comparison {
    DEFAULT,
    EXACT,
    NUMERIC,
    EQUAL,
    IDENTICAL,
    STRICT,
    LESS,
    ANY,
    FALLBACK,
    L
}
