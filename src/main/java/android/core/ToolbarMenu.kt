/*
 * Calculator screen variant whose setup sets every action-type flag except NONE to true, and which
 * never allows undo.
 */
package android.core

class ToolbarMenu() : CalculatorScreen() {

    init {
        enableAutocomplete()
    }

    override fun resetState() {
        // Set flags for all action types except NONE
        for (key in ActionType2.values()) {
            if (key != ActionType2.NONE) {
                setFlag(key, true)
            }
        }
    }

    override fun dispatchUpdate(anything: Boolean) {
        // When activated with no pending input, it selects the root node and places entry at its
        // end.
        if (anything && takeInput() == null) {
            val anything: DetailNode = root()!!
            select(anything)
            anything.enterFromEnd()
        }

        // The listener is notified whether activating or deactivating, and is skipped when null.
        listener?.setActive(anything)
    }

    override fun canUndo(): Boolean {
        return false
    }

    override fun enableAutocomplete() {
        resetState()
    }

}
