package android.core

/** Part of a session result. */
enum class PartType {
    l
}
