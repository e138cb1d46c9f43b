package android.core

/** Number notation of a shown result (menu ids 301-305). */
enum class DisplayStyle {
    NORMAL,
    PLAIN,
    GROUPED,
    SPACED,
    COMPACT,
    FULL
}
