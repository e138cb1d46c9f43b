package android.core

/** Which actions of the main menu are offered. */
class ActionFilter {

    /** Whether the menu offers the reduced set of actions. */
    fun isReduced(): Boolean = false

    companion object {
        @JvmField
        val defaults = ActionFilter()
    }
}
