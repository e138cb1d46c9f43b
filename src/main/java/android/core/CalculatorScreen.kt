/*
 * Adapts the editable selection into a calculator entry screen that keeps its model in a
 * HistoryState and forwards events to an optional listener. Many inherited editing operations are
 * unsupported and call NotSupported.fail(). Key states are reset during construction and again in
 * resetModel, after a new history entry is appended. setInput and post clear the entry before
 * loading a node, and setInput does this under the session lock. Every listener call is skipped
 * when no listener is set.
 */
package android.core

open class CalculatorScreen : EditableSelection() {

    /**
     * Returned by shouldPersist; false until a caller sets it.
     */
    @JvmField
    var persistent = false

    init {
        // enableAutocomplete is open, so a subclass override runs here before that subclass's own
        // properties are initialized.
        this.enableAutocomplete()
    }

    private fun performAction() {
        if (listener != null) {
            listener!!.performAction()
        }
    }

    override fun getCurrentNode(): Node? {
        NotSupported.fail()
        return null
    }

    override fun onAnimationEnd(start: Int) {
        NotSupported.fail()
    }

    override fun onFunctionClick() {
        NotSupported.fail()
    }

    override fun resetState() {
        // The superclass reset runs first so that the key settings below take precedence over
        // whatever it sets.
        super.resetState()
        // Only the action key stays available, and only when the listener offers an action.
        val hasAction = if (listener != null) listener!!.hasAction() else false
        setKeyEnabled(Flag.ACTION, hasAction)
        setKeyEnabled(Flag.UNDO, false)
        setKeyEnabled(Flag.REDO, false)
        setKeyEnabled(Flag.COPY, false)
        setKeyEnabled(Flag.PASTE, false)
        setKeyEnabled(Flag.CUT, false)
        setKeyEnabled(Flag.SELECT_ALL, false)
        setKeyEnabled(Flag.HISTORY, false)
        setKeyEnabled(Flag.MEMORY, false)
        setKeyEnabled(Flag.SHARE, false)
        setKeyEnabled(Flag.SETTINGS, false)
        setKeyEnabled(Flag.CLEAR, false)
        setKeyEnabled(Flag.DELETE, false)
        setKeyEnabled(Flag.ENTER, false)
    }

    override fun getSelectionRange(): SelectionRange? {
        NotSupported.fail()
        return null
    }

    override fun attach() {
        listener?.refreshHints()
    }

    /**
     * Adds [expression] to the model; if [value] is true it is also selected.
     */
    override fun addExpression(expression: Node, value: Boolean) {
        // The model must be non-null and a HistoryState, otherwise this throws.
        val nj1 = modelState!!
        (nj1 as HistoryState).store.setNode(expression)
        if (value) {
            select(expression)
            expression.enterFromEnd()
        }

        listener?.dispatchUpdate(UpdateKind.ALL)
    }

    override fun setUnit(uc: AngleUnit) {
        NotSupported.fail()
    }

    override fun setLayout(vb: Policy?, fb: Filter?) {
        NotSupported.fail()
    }

    override fun setInput(id: String) {
        // Holding the session lock stops the clear and load from interleaving with other code that
        // takes the same lock.
        synchronized(SessionController.lock) {
            try {
                clearEntry()
                loadWith(CellRules.createSymbol(id), false, false)
            } catch (e: CalcException) {
                // A failed symbol load does not propagate: its error goes to setLayoutType, and
                // the update below still runs.
                setLayoutType(e.error)
            }
            val keyListener = this.listener
            if (keyListener != null) {
                keyListener.dispatchUpdate(UpdateKind.ALL)
            }
        }
    }

    /**
     * When activated without a selection, a new node is created and selected;
     * the state is then passed on to the listener.
     */
    override fun dispatchUpdate(active: Boolean) {
        if (active) {
            val cur = takeInput()
            if (cur == null) {
                // With no current input the root must exist, or this throws; the root is selected
                // and entered from its end.
                val nnew = root()!!
                select(nnew)
                nnew.enterFromEnd()
            }
        }
        listener?.setActive(active)
    }

    override fun isEnabled(vc: Flag): Boolean {
        val keyListener = this.listener
        // A listener that refuses edits disables every key, whatever the superclass reports.
        return if (keyListener != null && !keyListener.canEdit()) {
            false
        } else super.isEnabled(vc)
    }

    override fun resetModel() {
        val nj1 = modelState!!
        (nj1 as HistoryState).appendNewEntry()
        resetState()
        finishEdit()
    }

    override fun retry() {
        NotSupported.fail()
    }

    override fun clearAll() {
        NotSupported.fail()
    }

    /**
     * Handles a key press; the action key is passed to the listener.
     */
    override fun onKeyPressed(vc: Flag, data: String?) {
        when (vc) {
            Flag.ACTION -> performAction()
            else -> super.onKeyPressed(vc, data)
        }
        // Runs after every key, including the action key, so the listener sees the result of each
        // press.
        listener?.dispatchUpdate(UpdateKind.ALL)
    }

    override fun isBusy(): Boolean = false

    override fun refreshView() {
        if (listener != null) {
            listener!!.refreshView()
        }
    }

    override fun undo() {
        NotSupported.fail()
    }

    open fun enableAutocomplete() {
        resetState()
    }

    override fun updateLayout() {
        val keyListener = this.listener
        if (keyListener != null) {
            val nj1 = modelState!!
            // Relayout is requested only when a listener exists and the model policy is not NONE.
            if (nj1.policy != Policy.NONE) {
                keyListener.relayout()
            }
        }
    }

    override fun goForward() {
        // The listener is told first; the model is then disabled even when no listener is set.
        val keyListener = this.listener
        if (keyListener != null) {
            keyListener.refreshState()
        }
        val nj1 = modelState!!
        nj1.enabled = false
    }

    override fun redo() {
        NotSupported.fail()
    }

    override fun getCurrent(): Node? {
        NotSupported.fail()
        return null
    }

    override fun rotate() {
        NotSupported.fail()
    }

    override fun shouldPersist(): Boolean = persistent

    /** The number base the edited value is typed in. */
    val base: NumberBase
        get() = getConnectionState()

    /** Opens [node] for editing; [record] marks it as a result to keep. */
    fun setState(node: Node, record: Boolean) = load(node, null, null, null, record, false)

    fun setCallbacks(callbacks: CalculatorCallbacks?) = setListener(callbacks)

    override fun finishEdit() {
        updateFlags()
    }

    override fun onClear() {
        NotSupported.fail()
    }

    override fun onResume() {
        NotSupported.fail()
    }

    override fun goBack() {
        // Mirrors goForward: the listener goes back first, then the model is disabled regardless.
        val keyListener = this.listener
        if (keyListener != null) {
            keyListener.goBack()
        }
        val nj1 = modelState!!
        nj1.enabled = false
    }

    /**
     * Opens a copy of the parser's last entry, or of an empty node when there is none.
     */
    override fun post() {
        clearEntry()
        // Both the session instance and its model state must be non-null, or this throws.
        val parser = SessionController.instance!!
        val nj1 = parser.getModelState()!!
        val lastEntry = parser.lastValue()
        // With no last value, a fresh empty node is copied with true; otherwise the last value is
        // copied with false. Either copy is loaded without being marked as a result to keep.
        load(
            if (lastEntry == null) CellRules.createEmpty().copy(true) else lastEntry.copy(false),
            null, null, null, false, false)
    }
}
