package android.core

/** When a key press gives haptic feedback: always, never, or as the system setting says. */
enum class FormatKind {
    ALWAYS,
    NEVER,
    SYSTEM;

    companion object {
        /** Vibrate on every press: the [ALWAYS] choice. */
        @JvmField val VIBRATION: FormatKind = ALWAYS
    }
}
