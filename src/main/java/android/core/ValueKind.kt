package android.core

/** Kind of evaluation: exact/symbolic [M] or numeric [l]. */
enum class ValueKind {
    M,
    l;

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val SYMBOLIC: ValueKind = M
        @JvmField val EXACT: ValueKind = M
        @JvmField val STANDARD: ValueKind = M
        @JvmField val Standard: ValueKind = M
        @JvmField val DEFAULT: ValueKind = M
        @JvmField val Default: ValueKind = M
        @JvmField val ROOT: ValueKind = M
        @JvmField val result: ValueKind = M
        @JvmField val NUMERIC: ValueKind = l
        @JvmField val NUMBER: ValueKind = l
        @JvmField val DECIMAL: ValueKind = l
        @JvmField val FALLBACK: ValueKind = l
        @JvmField val CELL: ValueKind = l
    }
}
