package android.core

/** Which display the digit-count row of the settings sets. */
enum class DisplayKind {
    MAIN,
    EXTRA
}
