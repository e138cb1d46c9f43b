/*
 * Holds one detail item that loads a result tree for a copy of a base node, either on the calling
 * thread or on a background thread started by requestState, and reports its progress to a
 * DetailSection callback. Subclasses supply loadNode, createCachedNode, computeFlag, createKind
 * and canEvaluate. getResult, getNodeOrNull and getNodeList all go through loadResult, which calls
 * loadNode only while loaded is false; release or a LoadException clears that flag again. Shared
 * fields are guarded by the lock object, which is this unless overridden. notifyStateChange moves
 * the state from PREPARING to PREPARED and from LOADING to READY.
 */
package android.core

abstract class DetailBase(node: TreeNode, base: BufferSign) : Runnable {
    /**
     * Threads started by requestState, guarded by their own monitor instead of lock; entries are
     * removed only by interruptAll.
     */
    private val threads: MutableList<Thread> = ArrayList()
    /**
     * Set in init from node.copy(true), not the caller's instance.
     */
    val baseNode: TreeNode
    val base: BufferSign
    private var state: DetailState
    var pageList: List<TreeNode>? = null
    /**
     * Null before loading, after release, or when loadNode returned null or threw CalcException;
     * loaded tells these cases apart.
     */
    private var loadedResult: TreeNode? = null
    /**
     * Memoized computeFlag value from getEnabled; release does not clear it.
     */
    private var cachedFlag: Boolean? = null
    /**
     * When true, requestState loads on the caller's thread, and getResult and getNodeOrNull force
     * the state to READY.
     */
    private var resultFlag = false
    private var loaded = false
    /**
     * Must be set through setSession before currentSession, requireSession, findNode or
     * createEditor is used, or the !! throws.
     */
    private var session: Evaluator2? = null
    /**
     * Created on the first putToken.
     */
    private var tokens: MutableMap<String?, ShareAction?>? = null
    var callback: DetailSection? = null
    /** All the items built for the same result (the detail list), set by [CalcFunctions]. */
    var siblings: List<DetailBase>? = null

    /** The loaded result as it stands (null before loading); [getResult] loads it first. */
    protected val result: TreeNode?
        @JvmName("currentResult") get() = loadedResult

    /**
     * Built once by ensureCached from createCachedNode and cleared by release; a null result is
     * retried on the next call.
     */
    var cached: TreeNode? = null
    var resultList: List<TreeNode>? = null
    var pendingList: List<TreeNode>? = null

    init {
        baseNode = node.copy(true)
        this.base = base
        state = DetailState.INITIAL
    }

    /**
     * Called under lock by loadResult; a CalcException counts as a null result, while a
     * LoadException propagates to the caller.
     */
    abstract fun loadNode(): TreeNode?

    abstract fun createCachedNode(): TreeNode?

    abstract fun computeFlag(): Boolean

    /**
     * When non-null, attached to the ResultConverter for INSERT and COPY.
     */
    open fun createExtras(): NumberFormatter? {
        return null
    }

    abstract fun createKind(): Column

    /**
     * Gates getResult in the PREPARED state and decides whether requestRefresh loads anything at
     * all.
     */
    abstract fun canEvaluate(): Boolean

    // Subclasses list their actions under one of these names; each passes on to the next.
    open fun createActions(id: String?): Array<DetailAction>? {
        // Null entries are dropped; with no overrides the chain ends at getCellActions and this
        // returns null.
        return parseActions(id)?.filterNotNull()?.toTypedArray()
    }

    open fun parseActions(id: String?): Array<out DetailAction?>? = getActions(id)

    open fun getActions(id: String?): Array<out DetailAction?>? = getActiveActions(id)

    open fun getActiveActions(id: String?): Array<out DetailAction?>? = getCellActions(id)

    open fun getCellActions(id: String?): Array<out DetailAction?>? = null

    /**
     * Every synchronized block here uses this monitor, so overriding it lets several details share
     * one; nested calls such as getNodeList to isLoadable to getEnabled rely on re-entry.
     */
    open val lock: Any
        get() = this

    /**
     * Returns session unchanged when its kind is STANDARD; otherwise it returns the result of
     * withValueKind without storing it.
     */
    open val currentSession: Evaluator2
        get() {
            if (session!!.getValueKind() == ValueKind.STANDARD) {
                return session!!
            }
            return session!!.withValueKind(ValueKind.STANDARD, ValueMode.DEFAULT)
        }

    open fun requireSession(): Evaluator2 {
        return session!!
    }

    fun getState(): DetailState {
        return state
    }

    fun setState(state: DetailState) {
        this.state = state
    }

    fun setResultFlag(resultFlag: Boolean) {
        this.resultFlag = resultFlag
    }

    open fun getTypeName(): String {
        return createKind().name
    }

    fun setSession(session: Evaluator2?) {
        this.session = session
    }

    /**
     * With resultFlag set, the state becomes READY before the check, even if it was FAILED. Under
     * lock, FAILED yields null. CHECKING, READY, or PREPARED with canEvaluate true passes the
     * check; PREPARED with canEvaluate false fails with the message "state = PREPARED".
     */
    fun getResult(): TreeNode? {
        if (resultFlag) {
            if (!loaded) {
                loadResult()
            }
            setState(DetailState.READY)
        }
        synchronized(lock) {
            val state = this.state
            if (state !== DetailState.FAILED) {
                Checks.check(
                    state === DetailState.CHECKING || state === DetailState.READY || state === DetailState.PREPARED && canEvaluate(),
                    "state = " + this.state.name
                )
                loadResult()
                return loadedResult
            }
        }
        return null
    }

    /**
     * Triggers loading through getResult, then returns pageList as set from outside.
     */
    val pageListLoaded: List<TreeNode>?
        get() {
            getResult()
            return pageList
        }

    /**
     * Builds the cached node but does not load the result; resultList itself is assigned from
     * outside.
     */
    fun getResultItems(): List<TreeNode>? {
        ensureCached()
        return resultList
    }

    fun getNodeOrNull(): TreeNode? {
        if (resultFlag) {
            if (!loaded) {
                loadResult()
            }
            setState(DetailState.READY)
        }
        synchronized(lock) {
            val state = this.state
            if (state !== DetailState.FAILED) {
                Checks.assertTrue(state === DetailState.CHECKING || state === DetailState.READY || state === DetailState.PREPARED && canEvaluate())
                // A null result means no cached node is built.
                if (getResult() == null) {
                    return null
                }
                ensureCached()
                return cached
            }
        }
        return null
    }

    /**
     * A null idx means the whole node. Otherwise idx is parsed as an index into the result items:
     * "2" with three items gives items[2], while "5" or "x" gives null.
     */
    open fun getNodeAt(idx: String?): TreeNode? {
        if (idx == null) {
            return getNodeOrNull()
        }
        val i: Int
        val items = getResultItems()
        if (items == null) {
            return null
        }
        try {
            i = idx.toInt()
        } catch (e: NumberFormatException) {
            return null
        }
        return if (items.size <= i) null else items[i]
    }

    fun findNode(pos: Int, allowFree: Boolean, fixed: Boolean): TreeNode? {
        synchronized(lock) {
            val node = resolver.resolveNode(requireSession(), baseNode, pos, allowFree, fixed)
            // Hands out node.copy(false) rather than the resolver's own instance.
            return if (node != null) node.copy(false) else null
        }
    }

    // Converts the node to the standard value kind when the configuration uses another one
    fun resolveNode(node: TreeNode?): TreeNode? {
        var resolved = node
        synchronized(lock) {
            // Throws when there is no current controller or configuration.
            val config = SessionController.current()!!.getConfig()!!
            val valueKind = ValueKind.STANDARD
            if (config.getValueKind() !== valueKind) {
                val helper = NodeHelper.instance
                // Number nodes are returned as they are. Division pairs go through convertNode,
                // and other nodes are evaluated and combined.
                if (!helper.isNumber(resolved)) {
                    resolved = if (helper.isDivisionPair(resolved)) {
                        convertNode(resolved!!)
                    } else {
                        helper.combine(evaluate(resolved!!, valueKind))
                    }
                }
            }
        }
        return resolved
    }

    fun createEditor(): Editor {
        // The builder is requireSession().copy(), so the setValueKind call in evaluate acts on
        // that object and not on session.
        val calculator = requireSession().copy()
        val handler = Editor()
        handler.builder = calculator
        return handler
    }

    /**
     * Runs an editor on a copy whose active marks are cleared and returns the current node's
     * children, or null. A null valueKind throws at the !!.
     */
    fun evaluate(node: TreeNode, valueKind: ValueKind?): List<TreeNode>? {
        return synchronized(lock) {
            val copy = node.copy(true)
            copy.clearActiveRecursive()
            val editor = createEditor()
            val builder = editor.builder
            builder!!.setValueKind(valueKind!!)
            editor.setNode(copy)
            editor.run()
            editor.current()?.getChildren()
        }
    }

    // Evaluates the outer operands separately and rebuilds the three-operand node
    private fun convertNode(node: TreeNode): TreeNode? {
        val helper = NodeHelper.instance
        val first = helper.firstOperand(node)
        val firstOperator = helper.firstOperator(node)
        val middle = helper.middleOperand(node)
        val secondOperator = helper.secondOperator(node)
        val last = helper.lastOperand(node)
        val valueKind = ValueKind.STANDARD
        val left = helper.combine(evaluate(first, valueKind))
        // If either outer operand does not evaluate to a combinable node, the whole conversion
        // gives null.
        if (left == null) {
            return null
        }
        val right = helper.combine(evaluate(last, valueKind))
        if (right == null) {
            return null
        }
        // The middle operand is kept unevaluated, and the result groups as left op1 (middle op2
        // right).
        return helper.combine(left, firstOperator, helper.combine(middle, secondOperator, right))
    }

    fun getToken(id: String?): ShareAction? {
        // Null when no token was stored under id or no map exists yet.
        return if (tokens == null) null else tokens!![id]
    }

    fun putToken(id: String?, value: ShareAction?) {
        if (tokens == null) {
            tokens = HashMap()
        }
        tokens!![id] = value
    }

    // Token actions are not offered in limited mode
    fun filterActions(id: String?): Array<DetailAction>? {
        var actions = createActions(id) ?: return null
        if (AppSettings.instance.getMode() == AppMode.LIMITED) {
            actions = actions.filter { it != DetailAction.EXECUTE && it != DetailAction.PERFORM }.toTypedArray()
        }
        return actions
    }

    /**
     * Only INSERT returns true, after the display is updated; PERFORM returns the token's answer,
     * and other actions return false. A null node from getNodeAt, or a missing token, throws at
     * the !!.
     */
    open fun performAction(action: DetailAction, style: Policy?, context: OutputContext?, id: String?): Boolean {
        if (action === DetailAction.INSERT) {
            val node = getNodeAt(id)
            val controller = SessionController.current()!!
            val converter = ResultConverter(controller)
            // Style, context and extras are attached in that order, each only if non-null;
            // beginInsert must precede insert.
            if (style != null) {
                converter.attach(style)
            }
            if (context != null) {
                converter.attach(context)
            }
            val extras = createExtras()
            if (extras != null) {
                converter.attach(extras)
            }
            val converted = converter.convert(node!!)
            controller.beginInsert()
            controller.insert(converted, base, style, context, true, false)
            controller.updateDisplay(true)
            return true
        }
        if (action === DetailAction.COPY) {
            // COPY attaches only the extras, then formats the converted node and puts the text on
            // the clipboard.
            val node = getNodeAt(id)
            val controller = SessionController.current()!!
            val converter = ResultConverter(controller)
            val extras = createExtras()
            if (extras != null) {
                converter.attach(extras)
            }
            val converted = converter.convert(node!!)
            val text = NodeFormatter.getInstance()!!.format(converted)
            ClipboardHelper.copyToClipboard(text)
            return false
        }
        if (action === DetailAction.EXECUTE) {
            getToken(id)!!.shareView()
            return false
        }
        if (action === DetailAction.PERFORM) {
            return getToken(id)!!.reportEmptyCapture()
        }
        return false
    }

    open fun performAction(action: DetailAction, id: String?): Boolean {
        return performAction(action, null, null, id)
    }

    open fun performSimpleAction(action: DetailAction, id: String?): Boolean {
        return performAction(action, null, null, id)
    }

    /**
     * Leaves state, cachedFlag and callback untouched, so the next getResult or requestState loads
     * again.
     */
    fun release() {
        synchronized(lock) {
            loadedResult = null
            cached = null
            loaded = false
        }
    }

    /**
     * Body of each background thread and of synchronous loads. On LoadException, FAILED is set and
     * the callback refreshes before loadedResult and loaded are reset.
     */
    private fun runWork() {
        try {
            loadResult()
            notifyStateChange()
        } catch (anom: CalcException) {
            notifyStateChange()
        } catch (e: LoadException) {
            synchronized(lock) {
                Analytics.instance.log(DetailStrings.decode(""))
                setState(DetailState.FAILED)
                notifyStateChange()
                loadedResult = null
                loaded = false
            }
        }
    }

    fun requestDefaultState() {
        requestState(DetailState.LOADING)
    }

    /**
     * PREPARING becomes PREPARED and calls refresh, and LOADING becomes READY and calls
     * updateContent. FAILED calls refresh without changing state, and other states do nothing.
     */
    fun notifyStateChange() {
        synchronized(lock) {
            if (state === DetailState.PREPARING) {
                setState(DetailState.PREPARED)
                if (callback != null) {
                    callback!!.refresh()
                }
            } else if (state === DetailState.LOADING) {
                setState(DetailState.READY)
                if (callback != null) {
                    callback!!.updateContent()
                }
            } else if (state === DetailState.FAILED) {
                if (callback != null) {
                    callback!!.refresh()
                }
            }
        }
    }

    /**
     * Without canEvaluate, the state jumps straight to PREPARED through notifyStateChange and
     * nothing is loaded.
     */
    fun requestRefresh() {
        synchronized(lock) {
            if (canEvaluate()) {
                requestState(DetailState.PREPARING)
            } else {
                setState(DetailState.PREPARING)
                notifyStateChange()
            }
        }
    }

    /**
     * A started thread runs runWork, which waits for lock until this call returns. When already
     * loaded, the callback fires at once; for example, requestState(LOADING) moves to READY and
     * calls updateContent.
     */
    fun requestState(state: DetailState) {
        synchronized(lock) {
            setState(state)
            if (!loaded) {
                if (resultFlag) {
                    runWork()
                } else {
                    val thread = Thread(this)
                    synchronized(threads) { threads.add(thread) }
                    thread.start()
                }
            } else {
                notifyStateChange()
            }
        }
    }

    /**
     * Reads state without lock; interrupt only flags each thread, and the list is emptied either
     * way.
     */
    fun interruptAll() {
        Analytics.instance.log("InterruptedDetail:" + state.name)
        synchronized(threads) {
            for (thread in threads) {
                thread.interrupt()
            }
            threads.clear()
        }
    }

    private fun loadResult() {
        synchronized(lock) {
            if (!loaded) {
                try {
                    loadedResult = loadNode()
                } catch (anom: CalcException) {
                    loadedResult = null
                }
                loaded = true
            }
        }
    }

    private fun ensureCached() {
        synchronized(lock) {
            if (cached == null) {
                cached = createCachedNode()
            }
        }
    }

    /**
     * Checked against baseNode, not the loaded result.
     */
    val isSpecial: Boolean
        get() = Evaluator2.isSpecial(baseNode)

    /**
     * True for a leaf whose last operand is not a placeholder and whose operator type is not
     * PLAIN.
     */
    val isSimpleValue: Boolean
        get() {
            val helper = NodeHelper.instance
            return helper.isLeaf(baseNode) && !helper.isPlaceholder(helper.lastOperand(baseNode)) &&
                helper.operatorType(baseNode) !== ActionType2.PLAIN
        }

    /**
     * Same leaf test as isSimpleValue, but the operator type must be one of
     * ActionType2.functionTypes().
     */
    val isFunctionNode: Boolean
        get() {
            val helper = NodeHelper.instance
            return helper.isLeaf(baseNode) && !helper.isPlaceholder(helper.lastOperand(baseNode)) &&
                ActionType2.functionTypes().contains(helper.operatorType(baseNode))
        }

    val isValidNode: Boolean
        get() = NodeHelper.instance.isSubtraction(baseNode)

    /**
     * True only for a non-empty operator list whose first child passes isSubtraction; the cast
     * relies on isOperatorList.
     */
    val isWrappedValue: Boolean
        get() {
            val helper = NodeHelper.instance
            if (!helper.isOperatorList(baseNode)) {
                return false
            }
            if (baseNode.getChildCount() == 0) {
                return false
            }
            val node = baseNode
            return if (!helper.isSubtraction((node as OperatorListNode).getChild(0))) {
                false
            } else true
        }

    /**
     * FAILED gives false without caching anything. The first other call may load first and then
     * memoizes computeFlag, so later state changes other than FAILED do not alter the answer.
     */
    fun getEnabled(): Boolean? {
        if (state === DetailState.FAILED) {
            return false
        }
        if (cachedFlag == null) {
            if (resultFlag && canEvaluate()) {
                loadResult()
            }
            cachedFlag = computeFlag()
        }
        return cachedFlag
    }

    /**
     * CHECKING is set for the duration so that getResult checks inside computeFlag pass, and the
     * previous state is then put back.
     */
    val isLoadable: Boolean
        get() {
            synchronized(lock) {
                val oldState = state
                setState(DetailState.CHECKING)
                if (canEvaluate()) {
                    loadResult()
                }
                val value = getEnabled()!!
                setState(oldState)
                return value
            }
        }

    /**
     * Returns copies made with copy(false) of the result items, or of the single result when there
     * are no items. For example, a null resultList with result R gives [R.copy(false)]. The
     * finally block restores the state on every return.
     */
    fun getNodeList(): List<TreeNode>? {
        synchronized(lock) {
            val oldState = state
            setState(DetailState.CHECKING)
            var list: List<TreeNode>?
            try {
                if (!this.isLoadable) {
                    return null
                }
                loadResult()
                list = getResultItems()
                if (list == null && getResult() != null) {
                    list = mutableListOf(
                        getResult()!!
                    )
                }
                if (list == null) {
                    return null
                }
                val res: MutableList<TreeNode> = ArrayList()
                for (node in list) {
                    res.add(node.copy(false))
                }
                list = res
            } finally {
                setState(oldState)
            }
            return list
        }
    }

    /**
     * Entry point for threads created in requestState.
     */
    override fun run() {
        runWork()
    }

    override fun toString(): String {
        return "Detail: " + getTypeName()
    }

    /**
     * One NodeResolver shared by every instance and used in findNode under each instance's own
     * lock, so instances with different locks may call it concurrently.
     */
    companion object {
        @JvmField
        val resolver = NodeResolver()
    }
}
