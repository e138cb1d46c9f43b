package android.core

/**
 * Receives the taps of a graph's buttons. The buttons call the entry points at the top; each graph
 * overrides the actions it has (the 2-D graph and the 3-D surface name them differently).
 */
interface ChartListener {

    // region entry points called by the buttons

    /** A movement mode was picked (pan, zoom, rotate, ...). */
    fun onPicked(key: ButtonKind) {
        handleInput(key)
        onEvent(key)
    }

    /** The same-scale button was tapped. */
    fun onSameScaleClicked() {
        toggleMode()
        onToggleLock()
    }

    /** The reset button was tapped. */
    fun onClick() {
        setDefaultRange()
    }

    /** The grid button was tapped. */
    fun onGridClicked() {
        toggleGrid()
        toggleState()
    }

    /** The colour button was tapped. */
    fun toggleColored() {
        toggleDisplay()
        toggleFlag()
    }

    /** The help/range arrow was tapped. */
    fun notifyTap() {
        showHelp()
        showError()
    }

    /** A round button was tapped. */
    fun onTap() {
        reset()
        onRelease()
    }

    // endregion

    // region actions of the 3-D surface

    fun handleInput(kind: ButtonKind) {}

    fun toggleMode() {}

    fun toggleDisplay() {}

    fun reset() {}

    fun toggleGrid() {}

    fun showHelp() {}

    fun setDefaultRange() {}

    // endregion

    // region actions of the 2-D graph

    fun onEvent(type: ButtonKind) {}

    fun onRelease() {}

    fun onToggleLock() {}

    fun toggleState() {}

    fun toggleFlag() {}

    fun showError() {}

    // endregion
}
