package android.core

/** A calculator session as seen by the views that show it and send it keys ([SessionController] implements it). */
interface ModeSelection {
    fun onNodeChanged(node: Node?)
    fun onAction(mode: ActionType2, parameter: String?)
    fun canUndo(): Boolean
    fun getConnectionState(): BufferSign
    fun getFlavor(): EvalFlags
    fun getRotation(): AngleUnit
    fun getModelState(): Config
    fun getListener(): CalculatorCallbacks?
    fun setListener(listener: CalculatorCallbacks?)
    fun getLayout(): ErrorCode
    fun getDisplayMode(): Alignment
    fun getAudio(): NodeWrapper?
    fun hasContent(): Boolean
    fun getTags(): List<Any?>?
    fun isEnabled(mode: ActionType2): Boolean
    fun isBusy(): Boolean
    fun supports(token: Token): Boolean

    /** The number notation keys are read in. */
    val bufferSign: BufferSign
        get() = getConnectionState()

    /** The selection commands this session offers, or null for the view's own ones. */
    fun getActions(): List<SortOrder>? = null

    /** Runs a selection command picked from the selection menu. */
    fun onResult(action: SortOrder) {}

    /** Selects the whole input. */
    fun select() {}

    /** Can the input of this session be edited now (not while it is busy)? */
    val isEditable: Boolean
        get() = !isBusy()

    /** Tells the session whether its input view has the focus; sessions that don't care ignore it. */
    fun setFocused(focused: Boolean) {}
}
