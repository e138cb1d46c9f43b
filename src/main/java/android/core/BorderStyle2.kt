package android.core

/** Colour kind of a key or cell; its name is part of a theme value key. */
enum class BorderStyle2 {
    ACCENT,
    ALERT,
    INFO,
    HIGHLIGHT,
    INVERSE,
    INVERTED,
    MUTED,
    OPERATION,
    FIRST,
    SECOND,
    SECONDARY,
    TABLE,
    PANEL,
    STRIKE,
    CURSOR,
    SELECTION,
    RED,
    GREEN,
    BLUE,
    PURPLE
}
