package android.core

/** Mode of a calculator node state. */
enum class NodeMode {
    Default
}
