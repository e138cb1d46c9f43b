package android.core

/** Visual state of a key or cell; its name is part of a theme value key. */
enum class BorderStyle {
    NORMAL,
    PRESSED,
    ACTIVE,
    INACTIVE,
    DISABLED,
    SELECTED,
    HIGHLIGHTED,
    LIGHT,
    ACCENT,
    LOCKED,
    FLAT
}
