package android.core

/** Role of a node type; groups the function types for suggestions. */
enum class NodeRole {
    FUNCTION,
    GROUPING,
    VARIABLE
}
