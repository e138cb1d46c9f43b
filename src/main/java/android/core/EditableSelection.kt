package android.core

/**
 * The session of the expression mode (CalcMode.EDITABLE, made by [ModeFactory]): its model is a
 * [ResultListState], whose store holds the expression being edited and whose items are the results shown.
 */
open class EditableSelection : SessionController() {

    private var modified = false

    /** The model of this session. */
    val state: ResultListState
        get() = getModelState() as ResultListState

    override fun createModel(): Config = ResultListState()

    override fun currentValue(): Node? = state.store.getRootNode()

    override fun getRecordAlignment(): Alignment = getDisplayMode()

    override fun getInputKind(mode: Alignment): ValueKind = getSource(mode)

    override fun handleEvent(mode: ActionType2) = notifyEvent(mode, null)

    /** Expressions are evaluated exactly. */
    override fun getSource(mode: Alignment): ValueKind = ValueKind.EXACT

    override fun load(entry: Node, state: BufferSign?, message: Alignment?, thought: EvalFlags?, result: Boolean, visited: Boolean) {
        this.state.store.setNode(entry)
        entry.enterFromEnd()
        modified = true
    }

    override fun getActiveSlot(): MemorySlot? = null

    override fun resetModel() {
        state.resetDefaults()
        modified = true
    }

    override fun takeInput(): Node? = state.store.getNode()

    /** Keys change the expression through its nodes; the session only records that it changed. */
    override fun notifyEvent(mode: ActionType2, parameter: String?) {
        modified = true
    }

    override fun isStandalone(): Boolean = false

    override fun rebuildDisplay() {
        getListener()?.scheduleRedraw(true)
    }

    override fun lastValue(): Node? = state.items?.lastOrNull()

    override fun release() {
        commitPending()
    }

    /** The model as a document: its root is the expression being edited. */
    fun document(): EditableSelection = this

    fun root(): Node? = state.store.getRootNode()

    fun canEdit(): Boolean = !isBusy()

    /** Allows or forbids key [key] in this session. */
    fun setKeyEnabled(key: ActionType2, enabled: Boolean) {
        flags[key] = enabled
    }

    /** Makes [node] the expression being edited. */
    open fun select(node: Node) {
        state.store.setNode(node)
    }

    fun setModified(value: Boolean) {
        modified = value
    }

    fun isModified(): Boolean = modified

    /** Stores the session when it changed. */
    fun save() {
        if (modified) {
            saveState(true)
            modified = false
        }
    }

    /** Writes back the edit in progress and stores the session. */
    fun commitPending() {
        EditOperations.flushPending()
        save()
    }

    /** Takes over a change of the expression made outside the session. */
    fun commit() {
        modified = true
        save()
        refresh()
    }

    /** Ends the selection of the expression being edited. */
    fun flushSelection() {
        EditOperations.flushPending()
        getListener()?.scheduleUpdate()
    }

    // Members a special expression session overrides (see CalculatorScreen).

    open fun getCurrentNode(): Node? = takeInput()
    open fun onAnimationEnd(start: Int) {}
    open fun onFunctionClick() {}
    open fun resetState() {}
    open fun getSelectionRange(): SelectionRange? = null
    open fun attach() {}
    override fun addExpression(expression: Node, value: Boolean) {}
    open fun setUnit(uc: AngleUnit) = setAngleUnit(uc)
    open fun setLayout(vb: Policy?, fb: Filter?) {}
    open fun setInput(id: String) {}
    open fun dispatchUpdate(active: Boolean) {}
    open fun clearAll() = resetModel()
    open fun onKeyPressed(vc: Flag, data: String?) = onAction(vc, data)
    open fun refreshView() = rebuildDisplay()
    open fun updateLayout() {}
    open fun getCurrent(): Node? = takeInput()
    open fun finishEdit() = commitPending()
    open fun onClear() = clearEntry()
    open fun onResume() {}
    open fun post() {}
}
