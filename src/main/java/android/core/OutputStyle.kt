package android.core

/** Style of a result copied or shared from the detail screen. */
enum class OutputStyle {
    PLAIN
}
