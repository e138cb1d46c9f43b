package android.core

/** Text colour kinds of the luxfer theme; its name is part of a theme value key. */
enum class TextKind {
    ACCENT,
    EMPHASIS,
    HIGHLIGHT
}
