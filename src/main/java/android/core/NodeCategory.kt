package android.core

/** Category a node filter tests. */
enum class NodeCategory {
    C,
    TYPE
}
