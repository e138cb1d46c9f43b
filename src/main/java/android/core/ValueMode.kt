package android.core

/** How a value kind is applied to a session. */
enum class ValueMode {
    DEFAULT
}
