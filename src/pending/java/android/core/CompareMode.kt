package android.core

/** How two nodes are compared. */
enum class CompareMode {
    EXACT,
    NUMERIC
}
