package android.core

/** Layout a result preview is formatted for. */
enum class ResultLayout {
    STANDARD,
    WIDE,
    CONVERSION
}
