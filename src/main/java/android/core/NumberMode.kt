package android.core

/** How a resolver treats numbers. */
enum class NumberMode {
    STANDARD
}
