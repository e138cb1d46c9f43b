package android.core

/** Key colour kinds of the shades theme; its name is part of a theme value key. */
enum class StateProvider {
    Accent,
    Blue,
    Green,
    Purple,
    Red,
    Wide
}
