/*
 * Coordinates one calculator session: it holds the model state, the preference source and lazily
 * built helpers, and it routes key actions from the UI listener to the abstract handlers that
 * subclasses implement. An action first passes the per-action enable map that updateFlags
 * rebuilds, then runs under the shared class-wide lock. Refresh requests are collected in
 * pendingUpdate while the action runs and are dispatched once to the listener afterwards. The
 * session is saved to and restored from StateFile as a marker, a version record, a format flag,
 * the model and then the preferences; both directions must keep that order. Several operations,
 * such as changeBaseMode and buildCurrent, reach the session through the static instance rather
 * than this.
 */
package android.core

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal

/**
 * Base class for a session. Subclasses supply the model, the input handling and the loading of
 * values, while this class supplies persistence, action gating, angle units, memory slots and
 * history conversion.
 */
abstract class SessionController : ModeSelection {

    /**
     * Built by the abstract createModel while this base class is still initializing, so an
     * override of createModel must not depend on subclass fields that are not yet assigned. The
     * reference never changes; restoreState loads a saved session into it with copyFrom.
     */
    @JvmField
    val modelState: Config = createModel()

    /**
     * Holds base mode, expression source, digit grouping, digit counts and history options. It
     * starts as AppSettings, and its state is written and read after the model in the state
     * stream.
     */
    @JvmField
    var dataSource: CalcModePrefs = AppSettings

    /**
     * Created on first use by getConfig. restoreState reaches it only through config?., so before
     * the first getConfig call the restored angle unit reaches only the model.
     */
    @JvmField
    var config: Builder? = null

    /**
     * Created by getHelper, which also attaches the current Builder to the parser's source.
     */
    @JvmField
    var helper: ExpressionParser2? = null

    /**
     * Created by getSearch, which attaches the current Builder to the evaluator's settings.
     */
    @JvmField
    var searchHelper: Evaluator3? = null

    /**
     * UI callbacks. Most calls use ?. and do nothing without a listener, but stop, applyHistory
     * and applySelection use !! and need a listener to be set.
     */
    @JvmField
    var listener: CalculatorCallbacks? = null

    /**
     * Enable state per action. updateFlags clears and rebuilds it, and isEnabled reads an absent
     * key as false, so any action not set there is disabled.
     */
    @JvmField
    val flags = java.util.HashMap<ActionType2, Boolean>()

    /**
     * Highest-priority refresh requested during the current action. onAction sets it to null
     * before dispatching, refreshState raises it, and getPendingUpdate reads it with UpdateLevel.l
     * as the default.
     */
    @JvmField
    var pendingUpdate: UpdateLevel? = null

    /**
     * Called once for modelState during construction and again in restoreState, where it gives a
     * fresh model that the saved data is read into.
     */
    abstract fun createModel(): Config

    abstract fun currentValue(): Node?

    abstract fun getRecordAlignment(): Alignment

    /**
     * Abstract per-alignment lookup of a ValueKind for the input.
     */
    abstract fun getInputKind(mode: Alignment): ValueKind

    /**
     * Receives actions instead of notifyEvent while modelState.score is 1 or 2, the modes set by
     * goBack and goForward.
     */
    abstract fun handleEvent(mode: ActionType2)

    /**
     * Supplies the ValueKind that refresh, undo and redo pass to Builder.derive together with
     * getTheme for the current display mode.
     */
    abstract fun getSource(mode: Alignment): ValueKind

    /**
     * Loads a value into the session. retry, recallSlot and loadWith call it, passing a null sign
     * and, apart from loadWith and recallSlot, no alignment or flags.
     */
    abstract fun load(entry: Node, state: BufferSign?, message: Alignment?, thought: EvalFlags?, result: Boolean, visited: Boolean)

    /**
     * Abstract accessor for the memory slot currently in use.
     */
    abstract fun getActiveSlot(): MemorySlot?

    abstract fun resetModel()

    /**
     * Returns the value currently being typed, or null. resolveCurrent wraps it so that
     * onAfterLoad runs only when a value is present.
     */
    abstract fun takeInput(): Node?

    abstract fun notifyEvent(mode: ActionType2, parameter: String?)

    /**
     * Abstract query implemented by the subclass.
     */
    abstract fun isStandalone(): Boolean

    /**
     * Called from reload when digit grouping or exactness changed, or when the caller asked for a
     * rebuild.
     */
    abstract fun rebuildDisplay()

    /**
     * Abstract accessor for the most recent value.
     */
    abstract fun lastValue(): Node?

    abstract fun release()

    /**
     * Registers the newest persisting session as the static instance. shouldPersist is called
     * before any subclass initializer has run, so an override must not read subclass state.
     */
    constructor() {
        if (shouldPersist()) {
            instance = this
        }
    }

    /**
     * Returns the typed value and runs onAfterLoad only when there is one; a null from takeInput
     * skips the hook.
     */
    private fun resolveCurrent(): Node? {
        val node = takeInput() ?: return null
        onAfterLoad()
        return node
    }

    /**
     * Loads the saved session under the shared lock. It returns false when there is no state file,
     * when reading fails or when closing fails, and true only after the model and preferences were
     * both read and the streams closed. On a read failure it resets the model and the preferences
     * to their defaults.
     */
    open fun restoreState(): Boolean {
        synchronized(lock) {
            onBeforeLoad()
            var inputStream: ObjectInputStream? = null
            var fileInputStream: FileInputStream? = null
            // Starts true so that a failure before the version is known is still reported through
            // the listener. It ends false for files older than major 36, which are dropped without
            // a report.
            var major = true
            var loaded = false

            try {
                try {
                    val stream = StateFile.openForRead() ?: return false
                    fileInputStream = stream
                    inputStream = ObjectInputStream(stream)

                    // This marker must equal the one saveState writes first; any other value makes
                    // the load fail with an IOException.
                    val channel = inputStream.readUTF()
                    if (channel != "") {
                        throw IOException(Messages.getMessage(StringDecoder.decode("")))
                    }

                    // Version record of the file, read right after the marker. It decides whether
                    // the file can be read at all and, in onHeaders, which migration steps run.
                    val version = ErrorStrings()
                    version.readFrom(inputStream)

                    major = version.isAtLeastMajor(36)
                    if (version.isAtLeastMajor(36)) {
                        // The running app's version record. A file that this version is not at
                        // least as new as is rejected, with the file's formatted version in the
                        // error message.
                        val host = Versions.provider.createSettings()
                        if (!host.isAtLeast(version)) {
                            throw IOException(Messages.getMessage(StringDecoder.decode(""), version.format()))
                        }

                        Logger.logText("" + version.format())
                        // The flag that saveState writes from includeNumbers. true reads with
                        // readState, matching save, and false reads with readFields, matching
                        // writeState.
                        val exportState = inputStream.readBoolean()
                        // Reading into a separate model leaves modelState untouched if the stream
                        // fails midway; only a complete read reaches copyFrom.
                        val fallback = createModel()
                        if (exportState) {
                            fallback.readState(inputStream, version)
                        } else {
                            fallback.readFields(inputStream, version)
                        }

                        modelState.copyFrom(fallback)
                        // Keeps an existing Builder on the restored angle unit. Without a Builder
                        // yet, getConfig and applyOptions apply it later.
                        config?.setAngleUnit(getRotation())
                        // Preferences follow the model in the stream, the same order saveState
                        // writes them in.
                        dataSource.readState(inputStream, version)

                        // A restored session starts neither busy nor paused.
                        modelState.enabled = false
                        modelState.unpause()

                        // Runs version-dependent migration on the now restored model.
                        onHeaders(version)
                        loaded = true
                    } else {
                        major = false
                        throw IOException(Messages.getMessage(FormatSettings.xorDecode(""), version.format()))
                    }
                } catch (error: Exception) {
                    Logger.logText("" + error.message)
                    resetModel()
                    dataSource.initialize()
                    if (major) {
                        if (getListener() != null) {
                            getListener()!!.onError(StringDecoder.decode(""), error)
                        } else {
                            error.printStackTrace()
                        }
                    }
                }
            } catch (failure: Throwable) {
                try {
                    inputStream?.close()
                    fileInputStream?.close()
                } catch (cause: Exception) {
                    if (getListener() != null) {
                        getListener()!!.onError(StringDecoder.decode(""), cause)
                    } else {
                        cause.printStackTrace()
                    }
                }
                throw failure
            }

            // Normal close. A failure here is reported and makes the method return false even when
            // the data was loaded.
            try {
                inputStream?.close()
                fileInputStream?.close()
            } catch (cause: Exception) {
                if (getListener() != null) {
                    getListener()!!.onError(FormatSettings.xorDecode(""), cause)
                } else {
                    cause.printStackTrace()
                }
                return false
            }

            return loaded
        }
    }

    /**
     * Decides in the constructor whether this session becomes the static instance. The default is
     * yes.
     */
    open fun shouldPersist(): Boolean {
        return true
    }

    /**
     * Writes the session under the shared lock in the order restoreState reads it: marker, current
     * version record, the includeNumbers flag, the model (save when true, writeState when false),
     * then the preferences. It returns quietly when StateFile.openForWrite gives null.
     */
    fun saveState(includeNumbers: Boolean) {
        synchronized(lock) {
            var outputStream: ObjectOutputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                try {
                    val writer = StateFile.openForWrite() ?: return
                    fileOutputStream = writer
                    outputStream = ObjectOutputStream(fileOutputStream)
                    outputStream.writeUTF("")
                    Versions.provider.createSettings().writeTo(outputStream)
                    outputStream.writeBoolean(includeNumbers)
                    if (includeNumbers) {
                        modelState.save(outputStream)
                    } else {
                        modelState.writeState(outputStream)
                    }

                    dataSource.writeState(outputStream)
                } catch (failure: IOException) {
                    if (getListener() != null) {
                        getListener()!!.onError(StringDecoder.decode(""), failure)
                    } else {
                        failure.printStackTrace()
                    }
                }
            } catch (error: Throwable) {
                try {
                    outputStream?.close()
                    fileOutputStream?.close()
                } catch (problem: IOException) {
                    if (getListener() != null) {
                        getListener()!!.onError(StringDecoder.decode(""), problem)
                    } else {
                        problem.printStackTrace()
                    }
                }
                throw error
            }

            // Closing also flushes the object stream, so a failure here is reported like a write
            // failure.
            try {
                outputStream?.close()
                fileOutputStream?.close()
            } catch (problem: IOException) {
                if (getListener() != null) {
                    getListener()!!.onError(FormatSettings.xorDecode(""), problem)
                } else {
                    problem.printStackTrace()
                }
            }

            try {
                StateFile.delete()
            } catch (cleanup: IOException) {
                if (getListener() != null) {
                    getListener()!!.onError(FormatSettings.xorDecode(""), cleanup)
                } else {
                    cleanup.printStackTrace()
                }
            }
        }
    }

    /**
     * Hook run after a typed value was found by resolveCurrent and by retry when a marked move
     * exists. The default does nothing.
     */
    open fun onAfterLoad() {
    }

    /**
     * Hook run before state is loaded or replaced: in restoreState, retry, recallSlot, restart,
     * and in changeBaseMode when leaving HiPER mode.
     */
    open fun onBeforeLoad() {
    }

    /**
     * Needs a listener, because it is dereferenced with !!. It clears the busy flag after
     * notifying.
     */
    open fun stop() {
        getListener()!!.onStop()
        modelState.enabled = false
    }

    /**
     * Moves list of the model. findRecord, recordHistory and buildHistoryItems read it.
     */
    fun getMoves(): List<Node>? {
        return modelState.moves
    }

    /**
     * For files older than major 66, re-evaluates the cursor value and memory slots 0 to 9
     * silently, 11 nodes in all. Newer files skip this step.
     */
    open fun onHeaders(version: ErrorStrings) {
        if (!version.isAtLeastMajor(66)) {
            val cursorSlot = modelState.cursor
            precompute(cursorSlot?.first)
            for (index in 0..9) {
                val slot = modelState.getSlot(index)
                precompute(slot?.first)
            }
        }
    }

    /**
     * Evaluates a node with silent options and discards the result, so only side effects of
     * evaluation remain. A null node is ignored.
     */
    fun precompute(node: Node?) {
        if (node == null) {
            return
        }

        val options = EvalOptions()
        options.setSilent(true)
        // Uses a fresh evaluator from Evaluator3.companion with these options rather than the
        // cached searchHelper.
        Evaluator3.companion.getCurrent(options).evaluate(node)
    }

    /**
     * If some move carries a CARET mark, only onAfterLoad runs. Otherwise the model's position, or
     * a default root when there is none, is loaded as a copy.
     */
    open fun retry() {
        val snapshot = findRecord()
        if (snapshot != null) {
            onAfterLoad()
            return
        }

        onBeforeLoad()
        val position = modelState.getPosition()
        // copy gets true only for the default root, since the argument is position == null.
        val source = (position ?: CellRule.defaultRoot()).copy(position == null)
        load(source, null, null, null, false, false)
    }

    /**
     * Stores the current value in a memory slot. The value is the typed input if present, else one
     * built from the model; with neither, an alert is raised and the slot stays unchanged.
     */
    open fun navigateTo(slot: Int) {
        val current = resolveCurrent()
        val stored = current ?: buildCurrent(true, false)
        if (stored == null) {
            getListener()?.onAlert(StringDecoder.decode(""), true)
            return
        }

        val mode = getConfig()
        val copy = stored.copy(false)
        // Stores a copy made with copy(false), together with the Builder's current value kind and
        // entry mode.
        modelState.setSlot(slot, copy, mode.getValueKind(), mode.getEntryMode())
    }

    /**
     * Parses the listener's input text and loads it. A parse failure or missing text does nothing,
     * because parseInput returns null for both.
     */
    fun submitInput() {
        val node = parseInput() ?: return
        loadWith(node, false, false)
    }

    /**
     * Reapplies preferences to the session. record forces a display rebuild, notify set to true
     * suppresses onReloaded, and entry triggers revert after the first update. Flags are rebuilt
     * last.
     */
    open fun reload(record: Boolean, notify: Boolean, entry: Boolean, state: Boolean) {
        // applyOptions runs first so the Builder carries the new preferences before the
        // comparisons below.
        refreshOptions()
        val factory = FormulaBase.factory
        val allowed = factory.isAllowed()
        getSearch().getSettings().setAllowed(allowed)
        getHelper().getSource().setAllowed(allowed)
        modelState.trimHistory()
        // Becomes true when the caller asks for it or when digit grouping or exactness differ from
        // the preferences. Either difference is copied into the Builder first.
        var rebuild = record
        if (getConfig().getDigitGrouping() != dataSource.getDigitGrouping()) {
            getConfig().setDigitGrouping(dataSource.getDigitGrouping())
            rebuild = true
        }

        if (getConfig().isExact() != canUndo()) {
            getConfig().setExact(canUndo())
            rebuild = true
        }

        if (rebuild) {
            rebuildDisplay()
        }

        // Outside play, in modes M and c, the model takes the current connection state as its
        // rules.
        if (!modelState.isInPlay() && (getCalcMode() == InputMode.M || getCalcMode() == InputMode.c)) {
            modelState.rules = getConnectionState()
        }

        // The default update is sent before any revert, and revert sends another one.
        updateState(UpdateLevel.l)
        if (entry) {
            revert()
        }

        // Base mode E always forces alignment h on the model.
        if (dataSource.getBaseMode() == BaseMode.E) {
            modelState.mode = Alignment.h
        }

        // When rules are active and the formula offers no special entry for either flag value,
        // action Za is dispatched. It still has to pass isEnabled, which reads the flags from the
        // previous updateFlags call.
        if (getListener() != null && getConnectionState() != BufferSign.E) {
            val formula = factory.createButton(dataSource.getBaseMode()!!, dataSource.getExpressionSource(), false)!!
            val supported = factory.isAllowed()
            if (!formula.hasSpecialEntry(supported, false) && !formula.hasSpecialEntry(supported, true)) {
                onAction(ActionType2.Za, null)
            }
        }

        if (!notify) {
            getListener()?.onReloaded()
        }

        // Runs last, so the flags reflect the mode, rules and score left by all the steps above.
        updateFlags()
    }

    /**
     * Alignments c and L select ValueKind.l and every other alignment selects M; the entry mode
     * always goes back to DEFAULT. A null alignment uses getDisplayMode.
     */
    open fun setLayoutAlignment(alignment: Alignment?) {
        val ep = getConfig()
        val resolved = alignment ?: getDisplayMode()
        if (resolved == Alignment.c || resolved == Alignment.L) {
            ep.setValueKind(ValueKind.l)
        } else {
            ep.setValueKind(ValueKind.M)
        }
        ep.setEntryMode(Mode.DEFAULT)
    }

    /**
     * Sets the error or layout type on the model. Setting the type that is already there does
     * nothing, and otherwise the busy flag is cleared and the flags are rebuilt.
     */
    open fun setLayoutType(type: ErrorCode) {
        if (modelState.getGameType() == type) {
            return
        }

        modelState.handleAction(type)
        modelState.enabled = false
        getListener()?.onCallback(ActionCallback.l)
        updateFlags()
    }

    override fun onNodeChanged(node: Node?) {
    }

    /**
     * Entry point for key actions. A disabled action is dropped before the lock is taken, and tC
     * leaves through exitApp without locking. Other actions run under the lock, where a
     * CalcException from a handler becomes the model's error type through setLayoutType.
     */
    override fun onAction(mode: ActionType2, parameter: String?) {
        if (!isEnabled(mode)) {
            return
        }

        if (mode == ActionType2.tC) {
            exitApp()
            return
        }

        synchronized(lock) {
            // Cleared so that only refresh requests made by this action decide the update sent at
            // its end.
            pendingUpdate = null
            Logger.logEvent(mode)
            if (mode == ActionType2.F) {
                Logger.flush()
            }

            // cC is the only action that leaves the busy flag as it is. Any other action clears
            // it, first requesting a level E refresh when it was set.
            if (mode != ActionType2.cC) {
                if (modelState.enabled) {
                    refreshState(UpdateLevel.E)
                }
                modelState.enabled = false
            }

            // While paused, only actions that work while paused are dispatched. Any other action
            // just unpauses the model and sends a level E update.
            if (!modelState.paused || mode.worksWhilePaused()) {
                // Scores 1 and 2 come from goBack and goForward. In those modes handleEvent takes
                // the action and an update is always sent.
                if (modelState.score == 1 || modelState.score == 2) {
                    try {
                        handleEvent(mode)
                    } catch (error: CalcException) {
                        setLayoutType(error.error)
                    }

                    updateState(getPendingUpdate())
                    return
                }

                try {
                    notifyEvent(mode, parameter)
                } catch (error: CalcException) {
                    setLayoutType(error.error)
                }

                if (mode == ActionType2.F) {
                    Logger.start()
                }

                // Silent actions that requested no refresh send no update. All other actions send
                // the pending level, which defaults to l.
                if (!mode.isSilent() || pendingUpdate != null) {
                    updateState(getPendingUpdate())
                    return
                }

                return
            }

            modelState.unpause()
            updateState(UpdateLevel.E)
        }
    }

    /**
     * Tells the listener that an undo point exists, except while the model's alignment is E.
     */
    open fun flushState() {
        if (modelState.mode != Alignment.E) {
            getListener()?.onUndoable()
        }
    }

    /** Asks for a full redraw of the display after the key's change. */
    open fun notifyViewUpdate() {
        refreshState(UpdateLevel.l)
    }

    /**
     * Pushes preferences into the given Builder: rules, rounding from the current formula, integer
     * and fraction digit counts, exactness and the fixed flag, then the angle unit and the layout
     * alignment. The Builder must not be null.
     */
    fun applyOptions(title: Builder?) {
        val mathSettings = FormulaBase.factory
        val angleMode = dataSource.getBaseMode()!!
        val formula = mathSettings.createButton(angleMode, dataSource.getExpressionSource(), false)
        val rules = getConnectionState()
        val editableFlag = dataSource.isFixed()
        val isTraced = mathSettings.isAllowed()
        val precision = dataSource.getIntegerDigits(rules, isTraced)
        val fraction = dataSource.getFractionDigits(rules, isTraced)
        title!!.configure(rules, formula!!.isRounded(), precision, fraction, canUndo(), editableFlag)
        title.setAngleUnit(getRotation())
        setLayoutAlignment(null)
    }

    /**
     * True only when the shared ConditionChecker's errorReporter check passes and the preferences
     * are visible. reload and applyOptions use it for the Builder's exact setting, and updateFlags
     * reads that setting for several actions.
     */
    override fun canUndo(): Boolean {
        if (!companion.errorReporter()) {
            return false
        }

        return dataSource.isVisible()
    }

    /**
     * Sends an update to the listener at once, unlike refreshState, which only records a request.
     */
    fun updateState(level: UpdateLevel) {
        getListener()?.update(level)
    }

    fun showMessage(message: String) {
        getListener()?.showText(message)
    }

    /**
     * Returns the model's rules only while the current formula is visible. Otherwise it returns
     * BufferSign.E, the value updateFlags and getDisplayMode compare against.
     */
    override fun getConnectionState(): BufferSign {
        val factory = FormulaBase.factory
        val angleMode = dataSource.getBaseMode()!!
        val formula = factory.createButton(angleMode, dataSource.getExpressionSource(), false)
        if (formula!!.isVisible()) {
            return modelState.rules
        }
        return BufferSign.E
    }

    fun getSettings(): DecimalMath {
        return getConfig().decimalMath
    }

    fun getDataSourceField(): CalcModePrefs {
        return dataSource
    }

    /**
     * Creates the Builder on first call and reuses it afterwards. getHelper and getSearch attach
     * this same instance.
     */
    fun getConfig(): Builder {
        if (config == null) {
            config = Builder.create()
        }

        return config!!
    }

    /**
     * Returns the model's stage while the formula is visible and EvalFlags.c otherwise, in the
     * same way as getConnectionState.
     */
    override fun getFlavor(): EvalFlags {
        val factory = FormulaBase.factory
        val angleMode = dataSource.getBaseMode()!!
        val formula = factory.createButton(angleMode, dataSource.getExpressionSource(), false)
        if (formula!!.isVisible()) {
            return modelState.stage
        }
        return EvalFlags.c
    }

    /**
     * Creates the parser on first call and binds it to the Builder from getConfig.
     */
    fun getHelper(): ExpressionParser2 {
        if (helper == null) {
            helper = ExpressionParser2.defaults.getInstance()
            val unit = getConfig()
            helper!!.getSource().setBuilder(unit)
        }

        return helper!!
    }

    /**
     * Level to dispatch after an action: the recorded request, or l when nothing was requested.
     */
    fun getPendingUpdate(): UpdateLevel {
        if (pendingUpdate != null) {
            return pendingUpdate!!
        }
        return UpdateLevel.l
    }

    override fun getRotation(): AngleUnit {
        return modelState.level
    }

    final override fun getModelState(): Config {
        return modelState
    }

    override fun getListener(): CalculatorCallbacks? {
        return listener
    }

    override fun getLayout(): ErrorCode {
        return modelState.getGameType()
    }

    /**
     * Any active rules, meaning a connection state other than E, force alignment h. Without rules
     * the model's own mode is used.
     */
    override fun getDisplayMode(): Alignment {
        if (getConnectionState() != BufferSign.E) {
            return Alignment.h
        }
        return modelState.mode
    }

    override fun getAudio(): NodeWrapper? {
        return null
    }

    /**
     * Returns EntryMode.l whatever alignment is passed.
     */
    fun getTheme(mode: Alignment?): EntryMode {
        return EntryMode.l
    }

    /**
     * Combines the node, which must not be null, with the base value from DecimalMath through the
     * Builder.
     */
    fun applyBase(node: Node?): Node? {
        val builder = getConfig()
        return builder.combine(node!!, CellRule.fromDecimal(DecimalMath.baseValue()))
    }

    /**
     * Parses through the lazily created helper. The text must not be null.
     */
    fun parse(text: String?): Node? {
        val parser = getHelper()
        return parser.parse(text!!)
    }

    /**
     * Returns null when there is no listener, no input text, the parser throws, or the parser
     * returns null. Parse exceptions are not passed on.
     */
    fun parseInput(): Node? {
        if (getListener() == null) {
            return null
        }

        val text = getListener()!!.getInputText() ?: return null
        val node = try {
            parse(text)
        } catch (error: Exception) {
            return null
        }
        if (node == null) {
            return null
        }
        return node
    }

    override fun hasContent(): Boolean {
        return modelState.isInPlay()
    }

    override fun getTags(): List<Any?>? {
        return null
    }

    /**
     * Clears the current move and records a level E refresh. The refresh reaches the listener only
     * when something later calls updateState with the pending level, as onAction does.
     */
    open fun clear() {
        modelState.clearCurrentMove()
        refreshState(UpdateLevel.E)
    }

    /**
     * Resets the model to its start and records a level E refresh, which is sent in the same way
     * as in clear.
     */
    open fun clearEntry() {
        modelState.resetToStart()
        refreshState(UpdateLevel.E)
    }

    // Property forms of the getters above, as the classic controller reads them
    val connectionState: BufferSign
        /**
         * JvmName keeps this getter's JVM name from clashing with the getConnectionState function.
         */
        @JvmName("connectionStateValue") get() = getConnectionState()

    val displayMode: Alignment
        /**
         * Renamed on the JVM for the same reason as connectionState.
         */
        @JvmName("displayModeValue") get() = getDisplayMode()

    val filter: EvalFlags
        get() = getFlavor()

    /**
     * Setting goes through setAngleUnit, so a locked Builder ignores the new value.
     */
    var rotation: AngleUnit
        @JvmName("rotationValue") get() = getRotation()
        set(value) = setAngleUnit(value)

    /** The error shown, [ErrorCode.OK] when none is. */
    var errorCode: ErrorCode
        get() = modelState.getGameType()
        set(value) = setLayoutType(value)

    /** The calculator mode of this session. */
    open fun calculatorMode(): CalcMode = getCalcMode()

    // Other names under which callers ask for the mode
    fun getMode(): CalcMode = calculatorMode()

    /**
     * Same result as calculatorMode.
     */
    fun getInputMode(): CalcMode = calculatorMode()

    val calcMode: CalcMode
        get() = calculatorMode()

    /** Puts a value from another screen into the calculation. */
    open fun addExpression(expression: Node, value: Boolean) {
    }

    /**
     * Default title is null; subclasses may supply one.
     */
    open fun getTitle(): String? {
        return null
    }

    /**
     * Cycles the angle unit HiPER to M to c and back to HiPER, unless the Builder is locked. The
     * model, the Builder and the listener are updated, and a level E refresh is recorded.
     */
    open fun rotate() {
        val builder = getConfig()
        if (builder.isLocked()) {
            return
        }

        val rotation = getRotation()
        val next = when (rotation) {
            AngleUnit.HiPER -> AngleUnit.M
            AngleUnit.M -> AngleUnit.c
            AngleUnit.c -> AngleUnit.HiPER
        }
        modelState.level = next
        val angleControl = getConfig()
        angleControl.setAngleUnit(next)
        getListener()?.onChanged()
        refreshState(UpdateLevel.E)
    }

    /**
     * Same steps as rotate but with the given unit. A locked Builder leaves everything unchanged.
     */
    open fun setAngleUnit(unit: AngleUnit) {
        val builder = getConfig()
        if (builder.isLocked()) {
            return
        }

        modelState.level = unit
        val angleControl = getConfig()
        angleControl.setAngleUnit(unit)
        getListener()?.onChanged()
        refreshState(UpdateLevel.E)
    }

    /**
     * Chooses the action that converts between two angle units; the same unit on both sides gives
     * j. For example, from HiPER to c falls to the else branch and gives Xc, and from c to M gives
     * LA.
     */
    fun conversionAction(from: AngleUnit, to: AngleUnit): ActionType2 {
        return when (from) {
            AngleUnit.HiPER -> {
                if (to == AngleUnit.HiPER) {
                    ActionType2.j
                } else if (to == AngleUnit.M) {
                    ActionType2.Db
                } else {
                    ActionType2.Xc
                }
            }
            AngleUnit.M -> {
                if (to == AngleUnit.M) {
                    ActionType2.j
                } else if (to == AngleUnit.HiPER) {
                    ActionType2.ca
                } else {
                    ActionType2.D
                }
            }
            AngleUnit.c -> {
                if (to == AngleUnit.c) {
                    ActionType2.j
                } else if (to == AngleUnit.HiPER) {
                    ActionType2.Sc
                } else {
                    ActionType2.LA
                }
            }
        }
    }

    /**
     * Writes one entry of the enable map. updateFlags uses this for every action it sets.
     */
    fun setFlag(mode: ActionType2, parameter: Boolean) {
        flags[mode] = parameter
    }

    /**
     * An action never set since the last updateFlags reads as false.
     */
    override fun isEnabled(mode: ActionType2): Boolean {
        val setting = flags[mode]
        return setting ?: false
    }

    /**
     * Reports the model's enabled flag, the flag that onAction and the cancel methods clear.
     */
    override fun isBusy(): Boolean {
        return modelState.enabled
    }

    override fun supports(token: Token): Boolean {
        return false
    }

    /**
     * Stores the score, which routes actions to handleEvent when it is 1 or 2, and rebuilds the
     * flags.
     */
    fun setMode(category: Int) {
        modelState.score = category
        updateFlags()
    }

    /**
     * Score 0 sends actions back to notifyEvent and re-enables the actions that need no prompt.
     */
    fun clearMode() {
        modelState.score = 0
        updateFlags()
    }

    fun dismissDialog() {
        getListener()?.dismiss()
    }

    /**
     * Rebuilding the flags here ends with onFlagsUpdated, so a new listener gets the current
     * enable state.
     */
    override fun setListener(listener: CalculatorCallbacks?) {
        this.listener = listener
        updateFlags()
    }

    /**
     * Turns the typed value into a reduced, resolved node with the settings derived for the
     * display mode. It throws CalcException(ja) when no expression results. Without typed input
     * the value is built from the model, and with neither an alert is raised. The result becomes
     * the checked position and a level E refresh is recorded.
     */
    open fun refresh() {
        var current = resolveCurrent()
        if (current != null) {
            val node = getDisplayMode()
            val src = getConfig()
            val recorded = src.derive(getSource(node), getTheme(node))
            val expr = Editor(recorded, current.copy(false), null).toExpression()
            val reduced = CellRule.fromExpression(expr) ?: throw CalcException(ErrorCode.ja)
            val wrapped = Resolver(this)
            current = wrapped.resolve(reduced)
        }

        if (current == null) {
            current = buildCurrent(true, false)
        }

        if (current == null) {
            getListener()?.onAlert(FormatSettings.xorDecode(""), true)
            return
        }

        modelState.setPositionChecked(current)
        refreshState(UpdateLevel.E)
    }

    /**
     * Rebuilds the enable map from the calc mode, the connection state, the score and play status,
     * then lets licensed kinds switch actions off. It notifies the listener at the end.
     */
    open fun updateFlags() {
        flags.clear()
        val scanner = getConnectionState()
        val state = modelState
        // A non-zero score means goBack or goForward started a prompt mode, and many actions are
        // disabled while it lasts.
        val needsUndoPrompt = state.score != 0
        val primaryMode = getCalcMode() == InputMode.HiPER
        val allowBack = primaryMode && scanner == BufferSign.E
        val altMode = getCalcMode() == InputMode.c
        val inPlay = altMode && !modelState.isInPlay()
        // True unless the model is in play outside HiPER mode. Every derived gate below except
        // allowBack, inPlay and audioStatus requires it.
        val b = !(modelState.isInPlay() && !primaryMode)
        val layout = b && !needsUndoPrompt
        val value = layout && !primaryMode
        val recent = if (primaryMode) !needsUndoPrompt else layout
        val audioStatus = getConfig().isExact()
        // Example: HiPER mode, score 0, connection E gives b, layout, recent, reset, display,
        // metrics and allowBack all true, with value, undo and clear false. In mode M while in
        // play, b is false and every gate built on b is false.
        val reset = b && !needsUndoPrompt && scanner == BufferSign.E
        // Open during a prompt mode as well, or with connection state E, L or l.
        val display = b && (needsUndoPrompt || scanner == BufferSign.E || scanner == BufferSign.L || scanner == BufferSign.l)
        val undo = b && !needsUndoPrompt && scanner == BufferSign.l
        // Needs connection state l, L or c; undo above needs exactly l.
        val clear = b && !needsUndoPrompt && (scanner == BufferSign.l || scanner == BufferSign.L || scanner == BufferSign.c)
        val metrics = b && (needsUndoPrompt || scanner == BufferSign.E || scanner == BufferSign.l)
        val settingsPressed = Mode.provider.supports(Feature.l)
        val settingsLongPressed = Mode.provider.supports(Feature.c)
        val licensed = LicenseManager.hasLicense()
        setFlag(ActionType2.j, false)
        // cC, Yb, F, tC and kA are set true in every state, unless a licensed kind turns them off
        // below.
        setFlag(ActionType2.cC, true)
        setFlag(ActionType2.Yb, true)
        setFlag(ActionType2.C, recent)
        setFlag(ActionType2.kC, recent)
        setFlag(ActionType2.F, true)
        setFlag(ActionType2.tC, true)
        setFlag(ActionType2.ka, b)
        setFlag(ActionType2.DA, b)
        setFlag(ActionType2.lb, primaryMode)
        setFlag(ActionType2.hc, primaryMode)
        setFlag(ActionType2.eB, primaryMode)
        setFlag(ActionType2.Aa, primaryMode)
        setFlag(ActionType2.VC, primaryMode)
        setFlag(ActionType2.Da, primaryMode)
        setFlag(ActionType2.kA, true)
        setFlag(ActionType2.tB, layout)
        // Offered only when the platform supports feature l and no license is present.
        setFlag(ActionType2.CA, settingsPressed && !licensed)
        setFlag(ActionType2.ma, layout)
        setFlag(ActionType2.vA, reset)
        setFlag(ActionType2.M, reset)
        setFlag(ActionType2.a, reset)
        setFlag(ActionType2.ZB, reset)
        setFlag(ActionType2.Pc, reset)
        setFlag(ActionType2.ec, reset)
        setFlag(ActionType2.q, layout)
        setFlag(ActionType2.NB, layout)
        setFlag(ActionType2.ra, layout)
        setFlag(ActionType2.Ka, layout)
        setFlag(ActionType2.Ga, layout)
        setFlag(ActionType2.Tc, b)
        setFlag(ActionType2.IB, b)
        setFlag(ActionType2.dB, b)
        setFlag(ActionType2.gc, b)
        setFlag(ActionType2.I, display)
        setFlag(ActionType2.La, display)
        setFlag(ActionType2.zB, display)
        setFlag(ActionType2.lC, display)
        setFlag(ActionType2.g, display)
        setFlag(ActionType2.r, display)
        setFlag(ActionType2.w, metrics)
        setFlag(ActionType2.jc, metrics)
        setFlag(ActionType2.v, b)
        setFlag(ActionType2.o, b)
        setFlag(ActionType2.wa, reset)
        setFlag(ActionType2.Uc, reset)
        setFlag(ActionType2.WC, reset)
        setFlag(ActionType2.sd, reset)
        setFlag(ActionType2.ia, layout)
        setFlag(ActionType2.E, layout && !altMode)
        setFlag(ActionType2.pC, layout && !altMode)
        setFlag(ActionType2.vC, allowBack)
        setFlag(ActionType2.iB, layout)
        setFlag(ActionType2.Ra, layout)
        setFlag(ActionType2.Z, layout)
        setFlag(ActionType2.Hb, layout)
        setFlag(ActionType2.l, layout)
        setFlag(ActionType2.y, layout)
        setFlag(ActionType2.O, layout)
        setFlag(ActionType2.U, layout)
        setFlag(ActionType2.vc, layout)
        setFlag(ActionType2.UB, value)
        setFlag(ActionType2.bd, layout)
        setFlag(ActionType2.Wa, value)
        setFlag(ActionType2.jb, reset)
        setFlag(ActionType2.Q, reset)
        setFlag(ActionType2.lc, reset)
        setFlag(ActionType2.sc, value)
        setFlag(ActionType2.n, reset)
        setFlag(ActionType2.dd, layout)
        setFlag(ActionType2.b, audioStatus)
        setFlag(ActionType2.MB, audioStatus)
        setFlag(ActionType2.aB, audioStatus)
        setFlag(ActionType2.ya, audioStatus)
        setFlag(ActionType2.pb, audioStatus)
        setFlag(ActionType2.kB, audioStatus)
        setFlag(ActionType2.la, audioStatus)
        setFlag(ActionType2.HiPER, layout)
        setFlag(ActionType2.IA, primaryMode)
        setFlag(ActionType2.Rb, reset)
        setFlag(ActionType2.ed, reset)
        setFlag(ActionType2.pA, layout)
        setFlag(ActionType2.J, layout)
        setFlag(ActionType2.wA, layout)
        setFlag(ActionType2.qa, primaryMode && settingsLongPressed)
        setFlag(ActionType2.Qd, primaryMode && settingsLongPressed)
        setFlag(ActionType2.yA, primaryMode && settingsLongPressed)
        setFlag(ActionType2.rc, primaryMode && settingsLongPressed)
        setFlag(ActionType2.p, primaryMode && settingsLongPressed)
        setFlag(ActionType2.aa, primaryMode && settingsLongPressed)
        setFlag(ActionType2.Lc, layout)
        setFlag(ActionType2.Cb, layout)
        setFlag(ActionType2.Kc, inPlay)
        setFlag(ActionType2.FC, inPlay)
        setFlag(ActionType2.A, altMode)
        setFlag(ActionType2.CB, inPlay)
        setFlag(ActionType2.lA, reset)
        setFlag(ActionType2.oa, reset)
        setFlag(ActionType2.KA, layout)
        setFlag(ActionType2.SB, reset)
        setFlag(ActionType2.sA, layout)
        setFlag(ActionType2.AC, layout)
        setFlag(ActionType2.Oc, layout)
        setFlag(ActionType2.mb, layout)
        setFlag(ActionType2.Sa, allowBack)
        setFlag(ActionType2.ha, reset)
        setFlag(ActionType2.na, layout)
        setFlag(ActionType2.W, layout)
        setFlag(ActionType2.nC, layout)
        setFlag(ActionType2.Bc, reset)
        setFlag(ActionType2.Id, reset)
        setFlag(ActionType2.Rc, reset)
        setFlag(ActionType2.OA, reset)
        setFlag(ActionType2.P, reset)
        setFlag(ActionType2.Od, reset)
        setFlag(ActionType2.ZC, reset)
        setFlag(ActionType2.yB, reset)
        setFlag(ActionType2.ib, reset)
        setFlag(ActionType2.f, reset)
        setFlag(ActionType2.fa, reset)
        setFlag(ActionType2.B, reset)
        setFlag(ActionType2.qd, reset)
        setFlag(ActionType2.GC, reset)
        setFlag(ActionType2.H, reset)
        setFlag(ActionType2.Ld, reset)
        setFlag(ActionType2.iC, reset)
        setFlag(ActionType2.Pb, reset)
        setFlag(ActionType2.Qa, reset)
        setFlag(ActionType2.Vb, reset)
        setFlag(ActionType2.ta, reset)
        setFlag(ActionType2.ob, reset)
        setFlag(ActionType2.pB, reset)
        setFlag(ActionType2.x, reset)
        setFlag(ActionType2.zc, allowBack)
        setFlag(ActionType2.KC, reset)
        setFlag(ActionType2.wB, reset)
        setFlag(ActionType2.oA, reset)
        setFlag(ActionType2.Ua, reset)
        setFlag(ActionType2.X, reset)
        setFlag(ActionType2.rB, reset)
        setFlag(ActionType2.tc_2, reset)
        setFlag(ActionType2.ic, reset)
        setFlag(ActionType2.Xb, reset)
        setFlag(ActionType2.LB, reset)
        setFlag(ActionType2.Ta, reset)
        setFlag(ActionType2.QC, reset)
        setFlag(ActionType2.HB, reset)
        setFlag(ActionType2.nd, layout)
        setFlag(ActionType2.z, layout)
        setFlag(ActionType2.c, layout)
        setFlag(ActionType2.PB, layout)
        setFlag(ActionType2.gC, layout)
        setFlag(ActionType2.Ha, layout)
        setFlag(ActionType2.d, layout)
        setFlag(ActionType2.xB, layout)
        setFlag(ActionType2.Sb, layout)
        setFlag(ActionType2.NC, layout)
        setFlag(ActionType2.KB, layout)
        setFlag(ActionType2.dA, layout)
        setFlag(ActionType2.SA, layout)
        setFlag(ActionType2.va, layout)
        setFlag(ActionType2.Za, layout)
        setFlag(ActionType2.fC, layout)
        setFlag(ActionType2.mB, layout)
        setFlag(ActionType2.TB, primaryMode && settingsLongPressed)
        setFlag(ActionType2.Wb, primaryMode && settingsLongPressed)
        setFlag(ActionType2.fc, primaryMode && settingsLongPressed)
        setFlag(ActionType2.Sd, primaryMode && settingsLongPressed)
        setFlag(ActionType2.zA, primaryMode && settingsLongPressed)
        setFlag(ActionType2.pd, primaryMode && settingsLongPressed)
        setFlag(ActionType2.ua, primaryMode && settingsLongPressed)
        setFlag(ActionType2.e, primaryMode && settingsLongPressed)
        setFlag(ActionType2.dC, primaryMode && settingsLongPressed)
        setFlag(ActionType2.XB, primaryMode && settingsLongPressed)
        setFlag(ActionType2.JA, primaryMode && settingsLongPressed)
        setFlag(ActionType2.Zb, reset)
        setFlag(ActionType2.vb, primaryMode)
        setFlag(ActionType2.MC, primaryMode)
        setFlag(ActionType2.Wc, primaryMode)
        setFlag(ActionType2.hA, primaryMode)
        setFlag(ActionType2.ga, primaryMode)
        setFlag(ActionType2.PA, primaryMode)
        setFlag(ActionType2.Ja, primaryMode)
        setFlag(ActionType2.Gd, primaryMode)
        setFlag(ActionType2.N, primaryMode)
        setFlag(ActionType2.LC, primaryMode)
        setFlag(ActionType2.xc, primaryMode)
        setFlag(ActionType2.m, primaryMode)
        setFlag(ActionType2.bc, primaryMode)
        setFlag(ActionType2.nA, primaryMode)
        setFlag(ActionType2.Pd, primaryMode)
        setFlag(ActionType2.i, primaryMode)
        setFlag(ActionType2.db, primaryMode)
        setFlag(ActionType2.eb, primaryMode)
        setFlag(ActionType2.Jd, primaryMode)
        setFlag(ActionType2.za, primaryMode)
        setFlag(ActionType2.t, primaryMode)
        setFlag(ActionType2.ld, primaryMode)
        setFlag(ActionType2.Qc, primaryMode)
        setFlag(ActionType2.XA, primaryMode)
        setFlag(ActionType2.Ob, primaryMode)
        setFlag(ActionType2.WB, primaryMode)
        setFlag(ActionType2.Ba, primaryMode)
        setFlag(ActionType2.Ca, primaryMode)
        setFlag(ActionType2.Vc, primaryMode)
        setFlag(ActionType2.VA, primaryMode)
        setFlag(ActionType2.oc, primaryMode)
        setFlag(ActionType2.s, primaryMode)
        setFlag(ActionType2.ab, primaryMode)
        setFlag(ActionType2.fB, primaryMode)
        setFlag(ActionType2.Ia, primaryMode)
        setFlag(ActionType2.FB, primaryMode)
        setFlag(ActionType2.gb, primaryMode)
        setFlag(ActionType2.Va, primaryMode)
        setFlag(ActionType2.R, primaryMode)
        setFlag(ActionType2.V, primaryMode)
        setFlag(ActionType2.Rd, primaryMode)
        setFlag(ActionType2.Ab, primaryMode)
        setFlag(ActionType2.pa, primaryMode)
        setFlag(ActionType2.cc, primaryMode)
        setFlag(ActionType2.sa, primaryMode)
        setFlag(ActionType2.TC, primaryMode)
        setFlag(ActionType2.sC, primaryMode)
        setFlag(ActionType2.yc, primaryMode)
        setFlag(ActionType2.BC, primaryMode)
        setFlag(ActionType2.JC, primaryMode)
        setFlag(ActionType2.Mb, primaryMode)
        setFlag(ActionType2.Qb, primaryMode)
        setFlag(ActionType2.aA, primaryMode)
        setFlag(ActionType2.cA, primaryMode)
        setFlag(ActionType2.hb, primaryMode)
        setFlag(ActionType2.ba, primaryMode)
        setFlag(ActionType2.xb_2, primaryMode)
        setFlag(ActionType2.uC, undo)
        setFlag(ActionType2.JB, undo)
        setFlag(ActionType2.Ac, undo)
        setFlag(ActionType2.FA, undo)
        setFlag(ActionType2.Yc, undo)
        setFlag(ActionType2.BB, undo)
        setFlag(ActionType2.bA, clear)
        setFlag(ActionType2.cB, clear)
        setFlag(ActionType2.GA, clear)
        setFlag(ActionType2.lB, clear)
        setFlag(ActionType2.Fc, clear)
        setFlag(ActionType2.Nc, clear)
        setFlag(ActionType2.Na, clear)
        setFlag(ActionType2.T, clear)
        setFlag(ActionType2.gB, clear)
        setFlag(ActionType2.wb, clear)
        setFlag(ActionType2.md, clear)
        setFlag(ActionType2.HC, clear)
        setFlag(ActionType2.Ib, clear)
        setFlag(ActionType2.EB, clear)
        setFlag(ActionType2.h, clear)
        setFlag(ActionType2.fd, clear)
        setFlag(ActionType2.PC, clear)
        setFlag(ActionType2.Lb, primaryMode)
        setFlag(ActionType2.kd, primaryMode)
        // Runs after all other flags, so a licensed kind is disabled whatever the state above
        // decided.
        if (LicenseManager.hasLicense()) {
            val license = LicenseManager.getLicense()
            for (flag in license!!.getKinds()) {
                setFlag(flag, false)
            }
        }

        getListener()?.onFlagsUpdated()
    }

    /**
     * Lets the listener handle back navigation when it can. Otherwise it toggles prompt score 1:
     * it clears the score when already 1 and sets it when not.
     */
    open fun goBack() {
        if (getListener() != null && getListener()!!.canGoBack()) {
            getListener()!!.onGoBackAction()
            return
        }

        if (modelState.score == 1) {
            clearMode()
            return
        }

        setMode(1)
    }

    /**
     * Loads the result of the selected history item; -1 means nothing is selected. The index
     * points into the list built by getHistoryItems, not into the raw history, and the busy flag
     * is cleared either way.
     */
    fun applyHistory(useSelection: Boolean) {
        val callbacks = getListener()!!
        val index = callbacks.selectedIndex(useSelection)
        if (index != -1) {
            val item = getHistoryItems(false, true)[index] as HistoryItem
            val result = item.getResult()!!
            loadWith(result, false, false)
        }

        modelState.enabled = false
    }

    /**
     * Maps each of 12 action keys to its partner, for example B to KC and x to QC. Any other key
     * is returned unchanged. updateFlags gates both keys of every pair with reset.
     */
    fun normalizeKey(key: ActionType2): ActionType2 {
        when (key) {
            ActionType2.B -> return ActionType2.KC
            ActionType2.qd -> return ActionType2.wB
            ActionType2.GC -> return ActionType2.oA
            ActionType2.H -> return ActionType2.Ua
            ActionType2.Ld -> return ActionType2.X
            ActionType2.iC -> return ActionType2.rB
            ActionType2.Qa -> return ActionType2.tc_2
            ActionType2.Vb -> return ActionType2.ic
            ActionType2.ta -> return ActionType2.Xb
            ActionType2.ob -> return ActionType2.LB
            ActionType2.pB -> return ActionType2.Ta
            ActionType2.x -> return ActionType2.QC
            else -> return key
        }
    }

    /**
     * Creates the evaluator on first call and binds it to the Builder from getConfig.
     */
    fun getSearch(): Evaluator3 {
        if (searchHelper == null) {
            searchHelper = Evaluator3.companion.getCurrent()
            val unit = getConfig()
            searchHelper!!.getSettings().setBuilder(unit)
        }

        return searchHelper!!
    }

    /**
     * Builds display copies of the history items. Hidden items, whose flag is null or true, are
     * skipped unless includeHidden is set. Only items with status x, or every item in HiPER mode,
     * are kept. Each copy records its raw history position in index for removeItems.
     */
    fun getHistoryItems(withPending: Boolean, includeHidden: Boolean): MutableList<Any?> {
        val builder = getConfig()
        // One resolver serves all items; its rules, alignment and stage are reset per item before
        // use.
        val resolver = Resolver(builder, getConnectionState(), getDisplayMode(), getFlavor(), ResolveMode.M, getRotation())
        val history = modelState.getHistory()
        val result: MutableList<Any?> = ArrayList()
        val count = history.size
        for (index in 0 until count) {
            val item = history[index] as HistoryItem
            if (!includeHidden) {
                val hidden = item.flag
                if (hidden == null || hidden == true) {
                    continue
                }
            }

            // Each item keeps its own rules when it has them, else the session's current
            // connection state.
            val rules = item.base ?: getConnectionState()
            if (item.status == ErrorCode.x || getCalcMode() == InputMode.HiPER) {
                val entries = item.items
                var kept: MutableList<Node> = ArrayList()
                // A null entry list gives an item with an empty kept list rather than skipping the
                // item.
                if (entries != null) {
                    val formula = FormulaBase.factory.createButton(dataSource.getBaseMode()!!, dataSource.getExpressionSource(), false)
                    resolver.setRules(rules)
                    resolver.setAlignment(item.kind)
                    resolver.setStage(modelState.stage)
                    val converted: MutableList<Node> = ArrayList()
                    var rejected = false
                    // Every entry is copied, validated and simplified. It is kept only if neither
                    // fitsInBase nor, under rules other than E, fractionExceedsSize reports it,
                    // and only if the formula is visible or the rules are E.
                    for (entry in entries) {
                        val node = (entry as Node).copy(false)
                        try {
                            builder.validate(node)
                            val simplified = resolver.simplify(node)
                            var excluded = getSearch().fitsInBase(simplified, rules)
                            if (rules != BufferSign.E) {
                                excluded = excluded or getSearch().fractionExceedsSize(simplified, rules)
                            }
                            if (!excluded && (formula!!.isVisible() || rules == BufferSign.E)) {
                                converted.add(simplified)
                                continue
                            }
                        } catch (ignored: CalcException) {
                        }
                        // an entry that cannot be shown drops the whole history item
                        rejected = true
                        break
                    }
                    if (rejected) {
                        continue
                    }
                    kept = converted
                }

                // With withPending, a flagged extra is replaced by a new NodeWrapper around it
                // with its node flag cleared. In all other cases the item's own extra is kept.
                val wrapper = if (withPending && item.extra != null && item.extra!!.flag) {
                    item.extra?.let { original ->
                        val copy = NodeWrapper(original, true)
                        copy.setNodeFlag(false)
                        copy
                    }
                } else {
                    item.extra
                }

                val copy = HistoryItem(kept, item.status, item.kind, wrapper, item.flag, rules, item.createdAt)
                copy.index = index
                result.add(copy)
            }
        }
        return result
    }

    /**
     * Switches base mode and expression source under the lock. Some changes reset the model first;
     * then the preferences are stored and reload runs with a forced rebuild. It works through the
     * static instance, which must be set.
     */
    fun changeBaseMode(baseMode: BaseMode, source: String?, inputMode: InputMode, simplified: Boolean) {
        val current = instance
        synchronized(lock) {
            val previousMode = current!!.getCalcMode()
            // Leaving HiPER mode for another input mode runs the pre-load hook first.
            if (previousMode == InputMode.HiPER && inputMode != InputMode.HiPER) {
                current.onBeforeLoad()
            }

            val oldBase = dataSource.getBaseMode()!!
            val oldSource = dataSource.getExpressionSource()
            val factory = FormulaBase.factory
            val oldFormula = factory.createButton(oldBase, oldSource, false)
            val newFormula = factory.createButton(baseMode, source, false)
            val visibilityChanged = oldFormula!!.isVisible() != newFormula!!.isVisible()
            val roundingChanged = oldFormula.isRounded() != newFormula.isRounded()
            // A reset is needed when visibility changes while rules, alignment E or a non-default
            // stage are active, or when rounding changes in modes M or c while the model holds a
            // stack. The cast to StackConfig assumes that model type for the second case.
            val needsReset = (visibilityChanged &&
                    (modelState.rules != BufferSign.E || modelState.mode == Alignment.E || modelState.stage != EvalFlags.c)) ||
                    (roundingChanged && (getCalcMode() == InputMode.M || getCalcMode() == InputMode.c) &&
                            (modelState as StackConfig).hasStack())
            if (needsReset) {
                // With active rules, a model in play is reset and Za is dispatched before the
                // alignment and stage go back to c.
                if (modelState.rules != BufferSign.E) {
                    if (modelState.isInPlay()) {
                        resetModel()
                    }
                    onAction(ActionType2.Za, null)
                }
                modelState.mode = Alignment.c
                modelState.stage = EvalFlags.c
                resetModel()
            }

            // Counts as changed when the input mode differs or the simplified setting flips.
            // reload then reverts to defaults through its entry argument.
            val changed = if (getCalcMode() == inputMode) {
                dataSource.isSimplified() != simplified
            } else {
                true
            }
            dataSource.setBaseMode(baseMode)
            dataSource.setExpressionSource(source)
            dataSource.setSimplified(simplified)
            reload(true, false, changed, false)
        }
    }

    /**
     * Removes dirty items from both the history and the given list, and shifts the indexes of the
     * remaining items to match. Items must be in ascending index order. Example: indexes 1
     * (dirty), 3 and 4 (dirty) remove history[1], renumber 3 to 2, then remove history[3], which
     * was the original 4, leaving one item with index 2.
     */
    fun removeItems(items: MutableList<*>) {
        val moves = modelState.getHistory()
        var removed = 0
        var i = 0
        var size = items.size
        while (i < size) {
            val item = items[i] as HistoryItem
            val n = item.index
            if (item.isDirty) {
                if (n != -1) {
                    val index = item.index - removed
                    moves.removeAt(index)
                    ++removed
                }

                items.removeAt(i)
                --size
                // Undoes the coming i++ so the item that moved into slot i after the removal is
                // checked next.
                --i
            } else if (n != -1) {
                item.index = n - removed
            }
            i++
        }
    }

    /**
     * Reloads the session from disk under the lock: pre-load hook, options, model reset and
     * restoreState, then reload inside a fresh log session. keepNumbers also reverts to defaults
     * through reload's entry argument, and either flag forces a display rebuild.
     */
    open fun restart(keepNumbers: Boolean, forced: Boolean) {
        synchronized(lock) {
            onBeforeLoad()
            refreshOptions()
            resetModel()
            restoreState()
            Logger.flush()
            Logger.start()
            reload(keepNumbers || forced, false, keepNumbers, false)
            Logger.finish()
        }
    }

    /**
     * Saves with numbers included, then ends the process with status 0.
     */
    fun exitApp() {
        saveState(true)
        System.exit(0)
        throw RuntimeException(FormatSettings.xorDecode(""))
    }

    /**
     * Leaves any prompt mode first, then flips the busy flag and records a level E refresh.
     */
    fun toggleMode() {
        if (modelState.score != 0) {
            clearMode()
        }

        modelState.enabled = !modelState.enabled
        refreshState(UpdateLevel.E)
    }

    /**
     * Restores model defaults, resets the model and sends a level l update at once.
     */
    fun revert() {
        modelState.resetDefaults()
        resetModel()
        updateState(UpdateLevel.l)
    }

    fun refreshOptions() {
        applyOptions(getConfig())
    }

    /**
     * Builds a value from the model's position; null when there is none. When scope is false the
     * source is resolved through a Resolver on the static instance, and a reevaluated result is
     * simplified with that same resolver.
     */
    fun buildCurrent(lifecycle: Boolean, scope: Boolean): Node? {
        var source = modelState.buildPosition()
        if (source == null) {
            return null
        } else {
            var resolver: Resolver? = null
            if (!scope) {
                resolver = Resolver(instance!!)
                source = resolver.resolve(source)
            }

            val millis = getConfig()
            val data = millis.evaluate(source, lifecycle, scope)
            if (data.isReevaluated()) {
                return resolver!!.simplify(data.getResult())
            }
            return data.getResult()
        }
    }

    /**
     * Combines the current value with the model's position through recorded.subtract, giving the
     * position value first and the current value second, where a missing position counts as zero.
     * The result becomes the checked position. An operator list on either side raises an alert
     * instead, and CalcException(ja) is thrown when the position yields no expression.
     */
    open fun undo() {
        val snapshot = resolveCurrent()
        var source = snapshot ?: buildCurrent(true, false)
        if (source == null) {
            getListener()?.onAlert(StringDecoder.decode(""), true)
            return
        } else {
            val position = modelState.getPosition()
            Logger.log("" + (position?.toString() ?: FormatSettings.xorDecode("")))
            val mode = getDisplayMode()
            val cfg = getConfig()
            val recorded = cfg.derive(getSource(mode), getTheme(mode))
            val expr = if (position == null) {
                CellRule.fromDecimal(BigDecimal.ZERO)
            } else {
                val d = Editor(recorded, position.copy(false), null)
                CellRule.fromExpression(d.toExpression()) ?: throw CalcException(ErrorCode.ja)
            }
            val wrapped = Resolver(this)
            val wrapper = wrapped.resolve(source)
            val copy = Editor(recorded, wrapper, null)
            val rules = CellRule.fromExpression(copy.toExpression())
            if (!CellRule.isOperatorList(rules) && !CellRule.isOperatorList(expr)) {
                val difference = recorded.subtract(expr, rules!!)
                val simplified = wrapped.simplify(difference)
                source = wrapped.resolve(simplified)
                modelState.setPositionChecked(source)
                refreshState(UpdateLevel.E)
            } else {
                getListener()?.onAlert(StringDecoder.decode(""), true)
            }
        }
    }

    /**
     * Same steps as undo, but the two values are joined with recorded.add instead of subtract.
     */
    open fun redo() {
        val snapshot = resolveCurrent()
        var source = snapshot ?: buildCurrent(true, false)
        if (source == null) {
            getListener()?.onAlert(FormatSettings.xorDecode(""), true)
            return
        } else {
            val position = modelState.getPosition()
            Logger.log("" + (position?.toString() ?: StringDecoder.decode("")))
            val mode = getDisplayMode()
            val cfg = getConfig()
            val recorded = cfg.derive(getSource(mode), getTheme(mode))
            val expr = if (position == null) {
                CellRule.fromDecimal(BigDecimal.ZERO)
            } else {
                val d = Editor(recorded, position.copy(false), null)
                CellRule.fromExpression(d.toExpression()) ?: throw CalcException(ErrorCode.ja)
            }
            val wrapped = Resolver(this)
            val wrapper = wrapped.resolve(source)
            val copy = Editor(recorded, wrapper, null)
            val rules = CellRule.fromExpression(copy.toExpression())
            if (!CellRule.isOperatorList(rules) && !CellRule.isOperatorList(expr)) {
                val sum = recorded.add(expr, rules!!)
                val simplified = wrapped.simplify(sum)
                source = wrapped.resolve(simplified)
                modelState.setPositionChecked(source)
                refreshState(UpdateLevel.E)
            } else {
                getListener()?.onAlert(FormatSettings.xorDecode(""), true)
            }
        }
    }

    /**
     * Mirror of goBack for prompt score 2, giving the listener the first chance through
     * onGoForwardAction.
     */
    open fun goForward() {
        if (getListener() != null && getListener()!!.canGoBack()) {
            getListener()!!.onGoForwardAction()
            return
        }

        if (modelState.score == 2) {
            clearMode()
            return
        }

        setMode(2)
    }

    /**
     * Unpauses the model and drops its variant and position.
     */
    fun clearPending() {
        modelState.unpause()
        modelState.variant = null
        modelState.setPosition(null)
    }

    /**
     * Clears the busy flag and sends a level E update at once rather than recording it.
     */
    fun cancelPending() {
        modelState.enabled = false
        updateState(UpdateLevel.E)
    }

    // keeps the highest-priority update requested since the last dispatch
    fun refreshState(level: UpdateLevel) {
        val current = pendingUpdate
        if (current != null && current.getPriority() >= level.getPriority()) {
            return
        }
        pendingUpdate = level
    }

    /**
     * Asks the listener to highlight the key for this action.
     */
    fun highlightAction(mode: ActionType2) {
        getListener()?.highlight(mode)
    }

    /**
     * Loads memory slot index, which must exist, with the slot's category and flag. An empty slot
     * loads zero; otherwise a copy of the value is converted through the Builder.
     */
    fun recallSlot(index: Int) {
        onBeforeLoad()
        val slot = modelState.getSlot(index)!!
        val value = slot.value
        val node = if (value == null) {
            CellRule.fromDecimal(BigDecimal.ZERO)
        } else {
            val copy = value.copy(false)
            val builder = getConfig()
            CellRule.fromExpression(builder.toExpression(copy))
        }
        load(node!!, null, slot.category, slot.flag, false, false)
    }

    /**
     * Adds the current moves to history. Automatic calls stop when history is disabled or in HiPER
     * mode. A manual call records even an empty list, an automatic one needs at least one move,
     * and a blocking layout type records nothing.
     */
    fun recordHistory(auto: Boolean) {
        if (auto) {
            if (!dataSource.isHistoryEnabled() || getCalcMode() == InputMode.HiPER) {
                return
            }
        }

        val moves = getMoves()
        val type = getLayout()
        val count = CellRule.listSize(moves)
        if ((!auto || count != 0) && !type.isBlocking()) {
            val copy = CellRule.copyList(moves, true)
            // In HiPER mode the pending value is wrapped with its node flag set, and the record is
            // skipped when that wrapped node is an ErrorValue.
            val wrapper: NodeWrapper? = if (getCalcMode() == InputMode.HiPER) {
                val pending = (modelState as ChainConfig).getPendingWrapper()
                val created = NodeWrapper(pending, true)
                created.setNodeFlag(true)
                created
            } else {
                null
            }
            if (wrapper == null || wrapper.getNode() !is ErrorValue) {
                modelState.recordMove(copy, type, getRecordAlignment(), wrapper, auto, dataSource.keepsDuplicates())
                getListener()?.onHistoryChanged(auto)
            }
        }
    }

    /**
     * Renders each move as trimmed text after resolving it against this session. It returns null
     * while in play or when there are no moves.
     */
    fun buildHistoryItems(): List<String>? {
        val scope = modelState
        if (scope.isInPlay()) {
            return null
        }

        val list = scope.moves
        if (CellRule.listSize(list) == 0) {
            return null
        } else {
            val list2 = ArrayList<String>()
            val wrapper = Resolver(this)
            for (position in list!!) {
                val source = wrapper.resolve(position as Node)
                val m = getHelper()
                list2.add(m.renderTrimmed(source))
            }

            return list2
        }
    }

    /**
     * Uses the first rendered move as the listener's title; it does nothing without a listener or
     * moves.
     */
    fun updateTitle() {
        if (getListener() != null) {
            val list = buildHistoryItems()
            if (list != null && list.size > 0) {
                getListener()!!.setTitle(list[0])
            }
        }
    }

    /**
     * Returns the first move carrying a CARET mark, or null. retry uses it to decide whether to
     * load anything.
     */
    fun findRecord(): Node? {
        val list = modelState.moves ?: return null
        for (entry in list) {
            val node = entry as Node
            if (node.findMark(ArgKey.CARET) != null) {
                return node
            }
        }
        return null
    }

    /**
     * Loads with the model's current alignment and the flavor from getFlavor, and logs the node
     * first.
     */
    fun loadWith(node: Node, result: Boolean, visited: Boolean) {
        val mode = modelState.mode
        val flavor = getFlavor()
        Logger.log("" + node + "")
        load(node, null, mode, flavor, result, visited)
    }

    /**
     * Loads the listener's selected decimal when one exists, and clears the busy flag either way.
     * A listener is required.
     */
    open fun applySelection() {
        val selection = getListener()!!.getSelection()
        if (selection != null) {
            val decimal = selection.getValue()
            loadWith(CellRule.fromDecimal(decimal), false, false)
        }

        modelState.enabled = false
    }

    /**
     * State shared by every session of this class.
     */
    companion object {

        /**
         * The most recently constructed session whose shouldPersist returned true. buildCurrent
         * and changeBaseMode reach the session through it.
         */
        @JvmField
        var instance: SessionController? = null

        /**
         * Shared checker whose errorReporter result gates canUndo.
         */
        @JvmField
        val companion: ConditionChecker = ConditionChecker()

        /**
         * Class-wide monitor for onAction, restoreState, saveState, changeBaseMode and restart, so
         * these never overlap, even across sessions.
         */
        @JvmField
        val lock: Any = Any()

        /**
         * Returns the static instance, null before any persisting session is built.
         */
        @JvmStatic
        fun getInstance(): SessionController? {
            return instance
        }

        @JvmStatic
        fun getLock(): Any {
            // Exposes the shared monitor so other code can lock on the same object.
            return lock
        }

        // Other names under which callers reach the current session
        @JvmStatic
        fun current(): SessionController? = instance

        /**
         * Same as getInstance.
         */
        @JvmStatic
        fun currentSession(): SessionController? = instance

        /** The model of the current session. */
        @JvmStatic
        fun getModel(): Config? = instance?.modelState
    }
}
