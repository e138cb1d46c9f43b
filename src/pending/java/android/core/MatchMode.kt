package android.core

/** How a node is matched against a value. */
enum class MatchMode {
    EXACT,
    VALUE
}
