package android.core

/** What changed, as told to a display by its session: done, refresh, style, theme or value. */
enum class ActionCallback {
    DONE,
    REFRESH,
    STYLE_CHANGED,
    THEME_CHANGED,
    VALUE_CHANGED,
    l
}
