package android.core

/** How many digits an evaluation keeps. */
enum class PrecisionMode {
    FULL
}
