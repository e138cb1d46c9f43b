package android.core

/** Mode of a resolver run. */
enum class ResolveMode {
    M
}
