package android.core

/**
 * Runs an expression through the engine ([Evaluator] over a [Builder]) and, as the editor of a calculator
 * screen, carries the state the main menus read and change (document, display mode and style, units).
 */
class Editor() {

    /** The engine the expression is evaluated in. */
    @JvmField
    var builder: Builder? = null

    /** The engine settings the next [run] uses; defaults to [builder]. */
    @JvmField
    var evaluator: Builder? = null

    /** The expression to evaluate. */
    @JvmField
    var expression: Node? = null

    /** The evaluation context the editor was made for. */
    @JvmField
    var context: Any? = null

    /** The outcome of the last evaluation. */
    @JvmField
    var errorCode: ErrorCode = ErrorCode.OK

    /** The value of the last evaluation, `null` after an error. */
    var result: Node? = null
        private set

    constructor(context: Any?) : this() {
        this.context = context
    }

    constructor(builder: Builder?, node: Node?, context: Any?) : this() {
        this.builder = builder
        this.expression = node
        this.context = context
    }

    fun setBuilder(builder: Builder?) {
        this.builder = builder
    }

    fun setNode(node: Node?) {
        expression = node
        result = null
    }

    /** Evaluates [expression]; the outcome is in [errorCode] and [current], and stored in the node (its result or error). */
    fun run() {
        val engine = evaluator ?: builder ?: return
        val node = expression ?: return
        try {
            result = Evaluator(engine).evaluate(node)
            errorCode = ErrorCode.OK
            node.setSingleChild(result!!)
        } catch (e: CalcException) {
            result = null
            errorCode = e.error
            node.setKind(e.error)
        }
    }

    fun evaluate() = run()

    /** The evaluated expression. */
    fun current(): Node? {
        if (result == null) run()
        return result
    }

    /** The evaluated expression; throws the evaluation error if there was one. */
    fun toExpression(): Node {
        val node = current()
        if (node == null || errorCode != ErrorCode.OK) throw CalcException(errorCode)
        return node
    }

    // State of the calculator screen that the menus use.

    private var document: ResultDocument? = null
    private var editMode = EditMode.BASIC
    private var shownMode = DisplayMode.STANDARD
    private var shownStyle = DisplayStyle.PLAIN
    private var units = Pair(UnitChoice.FIRST, UnitChoice.SECOND)
    private val modeSettings = HashMap<DisplayMode, FormatSettings>()
    private var lastResult: CalcResult? = null

    fun document(): ResultDocument? = document

    fun setDocument(document: ResultDocument?) {
        this.document = document
    }

    fun mode(): EditMode = editMode

    fun setMode(mode: EditMode) {
        editMode = mode
    }

    fun lastResult(): CalcResult? = lastResult

    fun setLastResult(result: CalcResult?) {
        lastResult = result
    }

    fun formatter(): ResultFormatter? = (context as? ResultFormatter)

    /** The preview layout that shows results in [mode]. */
    fun layoutFor(mode: DisplayMode): ResultLayout = when (mode) {
        DisplayMode.ALTERNATE, DisplayMode.COMBINED -> if (editMode == EditMode.CONVERSION) ResultLayout.CONVERSION else ResultLayout.WIDE
        else -> ResultLayout.STANDARD
    }

    fun displayMode(): DisplayMode = shownMode

    fun displayStyle(): DisplayStyle = shownStyle

    fun setDisplayStyle(style: DisplayStyle) {
        shownStyle = style
    }

    fun setDisplayMode(mode: DisplayMode, settings: FormatSettings?) {
        shownMode = mode
        if (settings != null) modeSettings[mode] = settings
    }

    fun settingsFor(mode: DisplayMode): FormatSettings = modeSettings.getOrPut(mode) { FormatSettings() }

    private var inputMode: InputMode? = null

    /** How keys are entered on the screen (e.g. the stack of the RPN mode). */
    fun inputMode(): InputMode? = inputMode

    fun setInputMode(mode: InputMode?) {
        inputMode = mode
    }

    fun hasAdvancedFeatures(): Boolean = editMode == EditMode.EXTENDED

    /** Converts the shown angle from unit [from] to unit [to]. */
    fun setUnits(from: UnitChoice, to: UnitChoice) {
        units = Pair(from, to)
    }

    fun units(): Pair<UnitChoice, UnitChoice> = units

    fun isEnabled(command: Command): Boolean = !command.isPremium() || AppSettings.instance.isPremium()

    /** Whether the session accepts keypad action [action] now. */
    fun isEnabled(action: ActionType2): Boolean = SessionController.getInstance()?.isEnabled(action) ?: false

    fun execute(command: Command) = run(command, null)

    /** Runs a main-menu [command] with its [argument]; locked commands are refused. */
    fun run(command: Command, argument: Any?) {
        if (!isEnabled(command)) return
        SessionController.getInstance()?.getListener()?.onItemSelected(argument?.toString() ?: command.name)
    }

    fun selectEntry(index: Int) {
        document?.select(index)
    }

    fun insertName(name: String) {
        SessionController.getInstance()?.getListener()?.onItemSelected(name)
    }

    fun refresh(full: Boolean) {
        SessionController.getInstance()?.getListener()?.scheduleRedraw(full)
    }

    companion object {
        /** Tells the editor's screen that [callback] happened. */
        @JvmStatic
        fun handle(editor: Editor?, callback: ActionCallback) {
            editor?.refresh(callback == ActionCallback.REFRESH || callback == ActionCallback.THEME_CHANGED)
        }
    }
}
