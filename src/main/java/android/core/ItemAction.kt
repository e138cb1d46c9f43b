package android.core

/**
 * Receives the item picked in a popup menu: ContextMenuDialog2 calls [perform]. The receivers implement it under
 * one of the names below, each of which falls through to the next.
 */
interface ItemAction {
    /** Handles menu item [action] with its [data]; true when handled. */
    fun perform(action: Int, data: Any?): Boolean = onItemSelected(action, data)

    fun onItemSelected(action: Int, data: Any?): Boolean = onAction(action, data)

    fun onAction(action: Int, data: Any?): Boolean = onOptionSelected(action, data)

    fun onOptionSelected(action: Int, data: Any?): Boolean = accept(action, data)

    fun accept(action: Int, data: Any?): Boolean = handleOption(action, data)

    fun handleOption(action: Int, data: Any?): Boolean = onChoice(action, data)

    fun onChoice(action: Int, data: Any?): Boolean = false
}
