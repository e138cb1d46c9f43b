package android.core

class ToolbarMenu() : CalculatorScreen() {

    init {
        initialize()
    }

    override fun refreshAll() {
        // Set flags for all action types except NONE
        for (key in ActionType2.values()) {
            if (key != ActionType2.NONE) {
                setFlag(key, true)
            }
        }
    }

    override fun setActive(anything: Boolean) {
        if (anything && displayView == null) {
            val anything: DetailNode = root()!!
            attachNode(anything)
            anything.enterFromEnd()
        }

        callbacks?.setActive(anything)
    }

    override fun isSelectable(): Boolean {
        return false
    }

    override fun initialize() {
        refreshAll()
    }

}
