package android.core

/** How much of the display a session change asks to redraw. */
enum class UpdateLevel {
    E,
    l;

    /** Rank of the request: a full redraw ([l]) outranks a plain update ([E]). */
    fun getPriority(): Int = ordinal
}
