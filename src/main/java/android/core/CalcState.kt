/*
 * Holds a calculator's working state on top of Session: a stack of items, each either a number
 * record or a pending operator, plus the number being typed, the part of it that takes input, a
 * shift flag, the last operator and an error code. Index 0 of the stack is its top, because
 * pushItem adds and popItem removes at the front. Most accessors assert whether the top is a
 * record (isUseCustom) or an operator before using it. Text buffers are reached through
 * resolveCurrentNode. save and readState handle the fields in one fixed order, and the later
 * members repeat the same operations under the controller's names.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.text.ParseException
import java.util.Locale

open class CalcState : Session() {
    /**
     * Items in stack order, index 0 on top; each holds either a NodeRecord (isUseCustom true) or
     * an ActionType2 operator. It stays null until initialize assigns a new ActionQueue.
     */
    private var stack: ActionQueue? = null
    /**
     * Error code stored by handleAction and returned by getGameType; initialize and resetDefaults
     * set it back to None.
     */
    private var displayMode = ErrorCode.None
    /**
     * The number being typed; null means no entry is in progress, and resolveCurrentNode then
     * returns null.
     */
    private var currentValue: TreeNode? = null
    /**
     * Shift flag, also exposed as isFrozen and written by ensureDefaults.
     */
    var isShifted: Boolean = false
        private set
    /**
     * Chooses which atom of currentValue receives input; see resolveCurrentNode.
     */
    private var inputMode: Format? = null
    /**
     * Last operator kind; resetOpKind sets it to None, which isOpKindSet reports as unset.
     */
    private var opKind: ActionType2? = null

    // Config's constructor resets the model before these fields exist: set it up again now that they do
    init {
        initialize()
    }

    fun isStackEmpty(): Boolean {
        return stack!!.getItems().isEmpty()
    }

    fun isEntryValid(): Boolean {
        val text = getEntryText().toString()
        // Asks the current NumberFormatter whether the typed digits already hold a decimal point.
        return NumberFormatter.getCurrent().containsDecimalPoint(text)
    }

    fun hasNoValue(): Boolean {
        return currentValue == null
    }

    fun getCurrentValue(): TreeNode? {
        return currentValue
    }

    fun getInputMode(): Format? {
        return inputMode
    }

    fun getStack(): ActionQueue? {
        return stack
    }

    fun getDisplayText(): StringBuilder? {
        val atom = resolveCurrentNode()
        // Both buffer getters force the atom and its buffer with !!, so they throw when no value
        // is being typed; hasNoValue tells whether one is.
        val buf = atom!!.getBuffer()!!
        // The display text is the buffer's fraction part, while getEntryText returns its digits
        // part.
        return buf.fraction
    }

    fun getEntryText(): StringBuilder? {
        val atom = resolveCurrentNode()
        val buf = atom!!.getBuffer()!!
        return buf.digits
    }

    fun finishCurrent() {
        val atom = resolveCurrentNode()
        // Marks the atom being edited, not the whole current value.
        atom!!.markDirtyUp()
    }

    fun isOpKindSet(): Boolean {
        return getOpKind() != ActionType2.None
    }

    fun size2(): Int {
        return stack!!.getItems().size
    }

    fun isTopEditing(): Boolean {
        Assert.check(size2() > 0)
        // True when the top item is a number record rather than an operator.
        return getItem(0).isUseCustom()
    }

    fun getTopType(): ActionType2 {
        Assert.check(size2() > 0)
        Assert.check(!isTopEditing())
        return getItem(0).getMode()
    }

    fun getItem(i: Int): SettingsHolder {
        return stack!!.getItems().get(i)
    }

    fun getTopEntry(): NodeRecord? {
        Assert.check(size2() > 0)
        Assert.check(isTopEditing())
        return getItem(0).getCustomValue()
    }

    fun getPendingEntry(): NodeRecord? {
        val items = stack!!.getItems()
        // Scans from the top down, so the record nearest the top wins and operators above it are
        // skipped; returns null when the stack holds no record.
        for (item in items) {
            if (item.isUseCustom()) return item.getCustomValue()
        }
        return null
    }

    fun getPendingValue(): TreeNode? {
        val pending: NodeRecord? = this.getPendingEntry()
        if (pending != null) {
            // first is the node part of the record; buildPosition uses second instead.
            return pending.first
        }
        return null
    }

    fun clearStack() {
        stack!!.getItems().clear()
    }

    fun setTopOpKind(type: ActionType2) {
        // An empty stack first receives a zero record and then the operator above it, so the
        // operator always has an operand below it: setTopOpKind(+) on an empty stack leaves [+,
        // 0].
        if (size2() == 0) {
            val value = ExpressionSimplifier2.CellRules.createNumber(BigDecimal.ZERO)
            pushEntry(value, ValueKind.Standard, Mode.Default)
            pushType(type)
        } else {
            val item = getItem(0)
            // On a non-empty stack the top must already be an operator, which is replaced rather
            // than pushed over.
            Assert.check(!item.isUseCustom())
            item.setMode(type)
        }
    }

    fun countType(type: ActionType2): Int {
        var count = 0
        val items = stack!!.getItems()
        for (item in items) {
            // Only operator items are counted; record items are skipped.
            if (!item.isUseCustom() && item.getMode() == type) {
                count++
            }
        }
        return count
    }

    fun lastOperandIndex(): Int {
        Assert.check(size2() > 0, ErrorStrings.decode(""))
        // Walks down from the top to the first open parenthesis and returns the index just above
        // it; with no parenthesis it returns the bottom index. Example, index 0 first: [3, +, 2,
        // (, 1] stops at i = 3 and returns 2, and [3, +, 2] returns 2.
        for (i in 0..<size2()) {
            val item = stack!!.getItems().get(i)
            if (!item.isUseCustom() && item.getMode() == ActionType2.OPEN_PAREN) {
                // A parenthesis on top would give -1, so at least one item must lie above it.
                Assert.check(i > 0, CoreStrings.decode(""))
                return i - 1
            }
        }
        return size2() - 1
    }

    fun getOpKind(): ActionType2? {
        return opKind
    }

    fun setOpKind(type: ActionType2?) {
        opKind = type
    }

    fun setTopEntry(node: TreeNode?, alignment: Alignment?, flags: EvalFlags?) {
        // With an empty stack the record is pushed; otherwise the top must be a record and its
        // value is replaced in place.
        if (size2() == 0) {
            pushEntry(node, alignment, flags)
            return
        }
        val item = getItem(0)
        Assert.check(item.isUseCustom())
        val newVal = NodeRecord(node, alignment, flags)
        item.setCustomValue(newVal)
    }

    fun setTopEntry(node: TreeNode?, kind: ValueKind?, mode: Mode?) {
        // Same rule as the overload above, taking a ValueKind and a Mode.
        if (size2() == 0) {
            pushEntry(node, kind, mode)
            return
        }
        val item = getItem(0)
        Assert.check(item.isUseCustom())
        val value = NodeRecord(node, kind, mode)
        item.setCustomValue(value)
    }

    fun setTopEntry(record: NodeRecord?) {
        // Same rule again for a ready-made record.
        if (size2() == 0) {
            pushEntry(record)
            return
        }
        val item = getItem(0)
        Assert.check(item.isUseCustom())
        item.setCustomValue(record)
    }

    fun pushItem(item: SettingsHolder?) {
        // addFirst makes the new item the top; !! throws on a null item.
        stack!!.getItems().addFirst(item!!)
    }

    fun popItem(): SettingsHolder {
        // Removing from an empty stack throws, which is why popEntry and popType assert a
        // non-empty stack first.
        return stack!!.getItems().removeFirst()
    }

    fun popEntry(): NodeRecord? {
        Assert.check(size2() > 0)
        Assert.check(isTopEditing())
        return popItem().getCustomValue()
    }

    fun pushEntry(node: TreeNode?, alignment: Alignment?, flags: EvalFlags?) {
        val item = SettingsHolder()
        val newVal = NodeRecord(node, alignment, flags)
        item.setCustomValue(newVal)
        pushItem(item)
    }

    fun pushEntry(node: TreeNode?, kind: ValueKind?, mode: Mode?) {
        val item = SettingsHolder()
        val value = NodeRecord(node, kind, mode)
        item.setCustomValue(value)
        pushItem(item)
    }

    fun pushEntry(record: NodeRecord?) {
        val item = SettingsHolder()
        item.setCustomValue(record)
        pushItem(item)
    }

    fun popType(): ActionType2? {
        Assert.check(size2() > 0)
        Assert.check(!isTopEditing())
        return popItem().getMode()
    }

    fun pushType(type: ActionType2?) {
        val item = SettingsHolder()
        // An operator item carries only its mode; type must not be null.
        item.setMode(type!!)
        pushItem(item)
    }

    fun setCurrentValue(node: TreeNode?) {
        currentValue = node
    }

    fun setInputMode(format: Format?) {
        inputMode = format
    }

    override fun initialize() {
        stack = ActionQueue()
        displayMode = ErrorCode.None
        super.initialize()
    }

    override fun copyFrom(state: Session) {
        Assert.check(state is CalcState)
        val state2 = state as CalcState
        super.copyFrom(state)
        // The stack is shared rather than copied: both sessions hold the same ActionQueue
        // afterwards, so changes to one stack show in the other.
        stack = state2.getStack()
        displayMode = state2.getGameType()
        currentValue = state2.currentValue
        isShifted = state2.isShifted
        inputMode = state2.inputMode
        opKind = state2.getOpKind()
    }

    override fun resetDefaults() {
        super.resetDefaults()
        // Kotlin assigns this class's fields only after the Session constructor returns, so stack
        // can still be null here and the safe call then skips clearing.
        stack?.clearItems()
        displayMode = ErrorCode.None
        currentValue = null
        isShifted = false
        // Input restarts in Format.Default and the last operator at None.
        inputMode = Format.Default
        resetOpKind()
    }

    fun resetOpKind() {
        opKind = ActionType2.None
    }

    override fun handleAction(errorCode: ErrorCode) {
        displayMode = errorCode
    }

    override fun getGameType(): ErrorCode {
        return displayMode
    }

    fun ensureDefaults(value: Boolean) {
        this.isShifted = value
    }

    @Throws(IOException::class)
    override fun save(stream: ObjectOutputStream) {
        // Fields go out in the same order readState reads them, so changing one side alone breaks
        // loading.
        super.save(stream)
        stack!!.writeItems(stream)
        // Enums are stored by name and read back through valueOf, so renaming a constant stops
        // older saved states from loading.
        stream.writeUTF(displayMode.name)
        val serializer = TreeNode.serializer
        serializer.writeState(currentValue, stream)
        stream.writeBoolean(isShifted)
        stream.writeUTF(inputMode!!.name)
        stream.writeUTF(opKind!!.name)
    }

    override val moves: MutableList<TreeNode>
        get() {
            // Holds at most one node: the second part of the record nearest the top, or nothing
            // when the stack has no record.
            val moves: MutableList<TreeNode> = ArrayList<TreeNode>()
            val self: TreeNode? = this.buildPosition()
            if (self != null) moves.add(self)
            return moves
        }

    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    override fun readState(stream: ObjectInputStream, version: Version) {
        super.readState(stream, version)
        // Reads in save's order; valueOf throws IllegalArgumentException for a name that no longer
        // exists.
        stack!!.readItems(stream, version)
        displayMode = ErrorCode.valueOf(stream.readUTF())
        val serializer = TreeNode.serializer
        currentValue = serializer.readState(stream, version)
        isShifted = stream.readBoolean()
        inputMode = Format.valueOf(stream.readUTF())
        opKind = ActionType2.valueOf(stream.readUTF())
    }

    // Picks the part of the current value that is being edited, depending on the input mode.
    fun resolveCurrentNode(): Atom? {
        if (hasNoValue()) return null
        var atom: Atom? = null
        val current = this.currentValue
        // Plain edits the whole value. Ratio edits a ratio's first operand, otherwise the
        // denominator, and Symbolic a ratio's second operand, otherwise the third. Any other mode
        // fails the assertion, and each cast throws if the chosen part is not an Atom.
        when (getInputMode()) {
            Format.Plain -> atom = current as Atom?
            Format.Ratio -> if (ExpressionSimplifier2.CellRules.isRatio(current)) atom =
                ExpressionSimplifier2.CellRules.getFirstOperand(current) as Atom?
            else atom =
                ExpressionSimplifier2.CellRules.getDenominator(current) as Atom?

            Format.Symbolic -> if (ExpressionSimplifier2.CellRules.isRatio(current)) atom =
                ExpressionSimplifier2.CellRules.getSecondOperand(current) as Atom?
            else atom =
                ExpressionSimplifier2.CellRules.getThirdOperand(current) as Atom?

            else -> Assert.fail(
                ErrorStrings.decode(
                    ""
                )
            )
        }
        return atom
    }

    override fun buildPosition(): TreeNode? {
        val entry: NodeRecord? = this.getPendingEntry()
        if (entry != null) {
            // Returns the record's second part, while getPendingValue returns its first.
            val value: TreeNode? = entry.second
            return value
        }
        return null
    }

    fun matchesDisplay(nBase: NumberBase, flag: Boolean): Boolean {
        // Both checks ask the current NumberFormatter whether the text fits the precision for
        // nBase: this one tests the fraction buffer, matchesText the digits.
        return NumberFormatter.getCurrent().fitsPrecision(getDisplayText().toString(), nBase, flag)
    }

    fun matchesText(nBase: NumberBase, flag: Boolean): Boolean {
        return NumberFormatter.getCurrent().fitsPrecisionFor(getEntryText().toString(), nBase, flag)
    }

    // The names under which CalculatorController reaches the stack and the entry above

    /** Whether the exponent of the entry is being typed. */
    var isFrozen: Boolean
        get() = isShifted
        set(value) {
            isShifted = value
        }

    /** The part of a fraction being typed. */
    var part: Sort
        get() = inputMode ?: Sort.WHOLE
        set(value) {
            // Stored as the input mode, so resolveCurrentNode follows this value; while none is
            // set it reads as Sort.WHOLE.
            inputMode = value
        }

    /** The number being typed, or null when none is. */
    var pendingEntry: TreeNode?
        @JvmName("pendingNode") get() = currentValue
        /**
         * Default accessors would share the JVM signature of getPendingEntry(), hence the renamed
         * getter and setter. This property reads currentValue, not the stack's pending record.
         */
        @JvmName("setPendingNode") set(value) {
            currentValue = value
        }

    /** What the top record shows. */
    val entryText: TreeNode?
        @JvmName("entryNode") get() = buildPosition()

    /**
     * Same node as entryText: the second part of the record nearest the top.
     */
    val lastResult: TreeNode?
        get() = buildPosition()

    /** The digits typed into the current part of the entry. */
    val inputText: StringBuilder
        get() = getEntryText()!!

    /**
     * Backed by the fraction buffer, so it throws like getDisplayText when nothing is being typed.
     */
    val exponentText: StringBuilder?
        get() = getDisplayText()

    val currentNumber: Atom?
        get() = resolveCurrentNode()

    val stackSize: Int
        get() = size2()

    val actionQueue: ActionQueue?
        get() = stack

    /**
     * Asserts a non-empty stack with an operator on top.
     */
    val topOperator: ActionType2
        get() = getTopType()

    /**
     * Index just above the innermost open parenthesis, or the bottom index; see lastOperandIndex.
     */
    val topIndex: Int
        get() = lastOperandIndex()

    var lastOperator: ActionType2?
        get() = opKind
        set(value) {
            opKind = value
        }

    /** The record nearest the top of the stack. */
    val currentMove: NodeRecord?
        get() = getPendingEntry()

    fun hasDecimal(): Boolean = isEntryValid()

    fun refreshInput() = finishCurrent()

    fun isInputFull(nBase: NumberBase, flag: Boolean): Boolean = matchesText(nBase, flag)

    fun isExponentFull(nBase: NumberBase, flag: Boolean): Boolean = matchesDisplay(nBase, flag)

    fun popRecord(): NodeRecord? = popEntry()

    fun pushRecord(record: NodeRecord?) = pushEntry(record)

    fun peekRecord(): NodeRecord? = getTopEntry()

    fun replaceTop(record: NodeRecord?) = setTopEntry(record)

    fun pushResult(node: TreeNode?, kind: ValueKind?, mode: Mode?) = pushEntry(node, kind, mode)

    fun replaceResult(node: TreeNode?, kind: ValueKind?, mode: Mode?) = setTopEntry(node, kind, mode)

    fun setEntry(node: TreeNode?, policy: Policy?, filter: Filter?) = pushEntry(node, policy, filter)

    fun replaceEntry(node: TreeNode?, policy: Policy?, filter: Filter?) = setTopEntry(node, policy, filter)

    fun pushOperator(type: ActionType2?) = pushType(type)

    fun replaceOperator(type: ActionType2) = setTopOpKind(type)

    fun countOf(type: ActionType2): Int = countType(type)

    /**
     * Resets only the last operator to None and leaves the stack as it is.
     */
    fun compact() = resetOpKind()

    /** Swaps the number on top with the one before the pending operator (x<->y). */
    fun swapValues() {
        // Acts only when the top three items are record, operator, record; fewer items or any
        // other shape leave the stack unchanged. Example: [2, +, 5] becomes [5, +, 2], and the
        // operator stays at index 1.
        if (size2() < 3 || !getItem(0).isUseCustom() || getItem(1).isUseCustom() || !getItem(2).isUseCustom()) {
            return
        }
        val top = getItem(0).getCustomValue()
        getItem(0).setCustomValue(getItem(2).getCustomValue())
        getItem(2).setCustomValue(top)
    }

    companion object {
        // The layout kinds and theme states that callers reach under this name are constants of AngleMode
        @JvmField val DEFAULT: AngleMode = AngleMode.DEFAULT
        @JvmField val PRESSED: AngleMode = AngleMode.PRESSED
        @JvmField val ACTIVE: AngleMode = AngleMode.ACTIVE
        @JvmField val E: AngleMode = AngleMode.E
        @JvmField val M: AngleMode = AngleMode.M
        @JvmField val FUNCTIONS: AngleMode = AngleMode.FUNCTIONS
        @JvmField val POCKET: AngleMode = AngleMode.POCKET
        @JvmField val COMPACT: AngleMode = AngleMode.COMPACT
        @JvmField val EXPANDED: AngleMode = AngleMode.EXPANDED
        @JvmField val CUSTOM: AngleMode = AngleMode.CUSTOM
        @JvmField val SPLIT: AngleMode = AngleMode.SPLIT
        @JvmField val OPTIONAL_SPLIT: AngleMode = AngleMode.OPTIONAL_SPLIT
        @JvmField val ITEM: AngleMode = AngleMode.ITEM
        @JvmField val STANDARD: AngleMode = AngleMode.STANDARD
        @JvmField val STANDARD_EDITABLE: AngleMode = AngleMode.STANDARD_EDITABLE

        /** Edition named by the app descriptor. */
        @JvmStatic
        fun getMode(): Mode2 = AppState.format

        /** Layout class named by the app descriptor. */
        @JvmStatic
        fun getCategory(): ScreenClass = AppState.category

        /** Whether the app descriptor reports a running recognition. */
        @JvmStatic
        fun isReady(): Boolean = AppState.isReady()

        /** Whether labels stand without a frame on the settings pages. */
        @JvmStatic
        fun isTerminal(): Boolean = false

        /** Locales the language spinner offers besides the system one. */
        @JvmStatic
        val locales: List<Locale>
            get() = AppState.supportedLocales().toList()
    }
}
