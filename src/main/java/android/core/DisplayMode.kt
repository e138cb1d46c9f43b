package android.core

/** How a result is laid out on the display (result-format menu ids 201-205 and the editors' modes). */
enum class DisplayMode {
    DEFAULT,
    STANDARD,
    ALTERNATE,
    COMBINED,
    EXPANDED,
    EXTRA,
    CONTENT,
    SESSION,
    PLACEHOLDER
}
