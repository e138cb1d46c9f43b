package android.core

/** How a resolver hands out its result. */
enum class OutputMode {
    STANDARD
}
