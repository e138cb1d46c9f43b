package android.core

/** Display attribute a formula node can carry. */
enum class NodeAttribute {
    SHOW_LABEL
}
