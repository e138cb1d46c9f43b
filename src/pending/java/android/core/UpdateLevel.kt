package android.core

/** How much of the display a session change asks to redraw. */
enum class UpdateLevel {
    E,
    l
}
