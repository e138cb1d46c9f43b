package android.core

/** What a quick-tour page points at: a command key, a screen area, or a mode tip (its name is the page's text key). */
enum class AnchorType {
    COMMAND,
    CHART,
    INPUT,
    SCROLL,
    KEYPAD,
    BASIC_MODE,
    EXTENDED_MODE,
    FULL_MODE,
    FULL_MODE_TIPS
}
