package android.core

/** Which actions of the main menu a panel offers. */
open class ActionFilter {

    /** Whether the menu offers the reduced set of actions. */
    open fun isReduced(): Boolean = false

    /** Actions the panel hides, for the reduced menu and for the stack mode. */
    open fun hiddenActions(reduced: Boolean, stack: Boolean): Set<ActionKey>? = emptySet()

    /** Whether actions marked as locked stay hidden (until the full version is unlocked). */
    open fun isLocked(): Boolean = !AppState.isPremium()

    companion object {
        @JvmField
        val defaults = ActionFilter()
    }
}
