package android.core

/** The screen the main menus of [MainMenuController] belong to. */
interface MenuHost {
    /** The key panel (a [CalculatorPanel]) whose buttons anchor the menus. */
    fun panel(): Any?

    /** The root view of the screen. */
    fun rootView(): Any?

    /** The editor the menu commands act on. */
    fun editor(): Editor?

    /** Expands or collapses the screen's extra panel. */
    fun setExpanded(expanded: Boolean) {}
}
