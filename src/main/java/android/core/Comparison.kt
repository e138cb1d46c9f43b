package android.core

/** How strictly two nodes are compared when one is merged into the other ([Node.tryMerge]). */
enum class Comparison {
    EXACT,
    NUMERIC,
    EQUAL,
    IDENTICAL,
    STRICT,
    LESS,
    ANY,
    L;

    companion object {
        // Other names: the matrix routines compare exact entries (DEFAULT) and, in the engine's fallback mode,
        // approximate ones (FALLBACK), which Atom.tryMerge reads as EXACT and NUMERIC.
        @JvmField val DEFAULT = EXACT
        @JvmField val FALLBACK = NUMERIC
    }
}
