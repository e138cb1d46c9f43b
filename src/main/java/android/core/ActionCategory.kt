package android.core

/** Category of a keypad action, grouping the actions of the category menus. */
enum class ActionCategory {
    a,
    d,
    i,
    C,
    G,
    H,
    J,
    M,
    HiPER;

    companion object {
        @JvmStatic
        fun all(): Array<ActionCategory> = values()
    }
}
