/*
 * Holds a mutable state of modes, flags, a score, a repeat operand, a cursor record, ten numbered
 * slots, a set of options and a move history, and writes and reads it through object streams.
 * reset runs from the constructor and again on demand: it restores field defaults, refills the
 * default calls in options and creates fresh records. writeState and readFields handle the same
 * fields in the same order, and readFields adapts to older stream versions. Subclasses supply the
 * move list, the game type, position building and handleAction, which validateRules and
 * resetToStart call back into. recordMove and trimHistory bound the history by
 * AppSettings.settings.buttonRows, where -1 means no bound.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException
import java.util.Date

/**
 * Subclasses must implement moves, getGameType, buildPosition and handleAction; because the init
 * block calls reset, overrides of reset and resetDefaults run before a subclass's own properties
 * are initialized.
 */
abstract class Config {
    lateinit var mode: Policy               // current mode
    lateinit var stage: Filter       // current stage
    var enabled: Boolean = false
    /**
     * Repeat operand, stored through Node.serializer and exposed as repeatOperand and
     * getPositionRef; it is separate from the node that getPosition returns.
     */
    private var position: Node? = null
    var paused: Boolean = false
        private set
    var score: Int = 0
    lateinit var level: AngleUnit
    lateinit var rules: BufferSign
    var dirty: Boolean = false
    var cursor: NodeRecord? = null
        private set
    /**
     * Indexed 0 to 9 by getSlot and setSlot; reset fills every entry, and writeState, readFields
     * and copyFrom use !! on each one, so they rely on reset having run.
     */
    private val slots = arrayOfNulls<NodeRecord>(10)
    var options = GameOptions()
        private set
    var variant: Flag? = null
    /**
     * Oldest entry first: recordMove appends at the end and drops from index 0 when the settings
     * bound is reached.
     */
    private var history: MutableList<HistoryItem> = ArrayList()

    /**
     * Returns all the moves that have been made.
     */
    abstract val moves: List<Node>?

    init {
        reset()
    }

    /** Sets up a fresh model. */
    open fun initialize() {
        reset()
    }

    /**
     * Restores the default state.
     */
    open fun reset() {
        // Order matters: field defaults are set first, then options are reset, and only then does
        // ensureDefaults(true) add the default calls and the migration call to them.
        resetDefaults()
        options.reset()
        ensureDefaults(true)
        history.clear()
        // Fresh cursor and slot records replace the old objects rather than being cleared in
        // place.
        cursor = NodeRecord()
        for (i in 0 until 10) {
            slots[i] = NodeRecord()
        }
    }

    fun isInPlay(): Boolean {
        // True for every game type except ErrorCode.x, the same code that resetToStart passes to
        // handleAction.
        return getGameType() != ErrorCode.x
    }

    @Throws(IOException::class)
    open fun save(out: ObjectOutputStream) {
        writeState(out)
    }

    @Throws(IOException::class)
    fun writeState(out: ObjectOutputStream) {
        // The field order is the stream format: readFields reads these fields in exactly this
        // sequence, so any change here must be mirrored there.
        out.writeUTF(mode.name)
        out.writeUTF(stage.name)
        out.writeBoolean(enabled)
        out.writeBoolean(paused)
        out.writeUTF(level.name)
        out.writeUTF(rules.name)
        out.writeBoolean(dirty)
        Flag.writeState(variant, out)
        Node.serializer.writeState(position, out)
        out.writeInt(score)
        cursor!!.writeToStream(out)
        for (slot in slots) slot!!.writeToStream(out)
        options.writeState(out)
        // The count comes before the items so that readFields knows how many HistoryItem records
        // follow.
        out.writeInt(history.size)
        for (item in history) {
            item.writeState(out)
        }
    }

    /**
     * Scalars and references are taken from o; cursor and slots are copied into this object's
     * existing records, while options and history take o's objects themselves, so later changes to
     * them show in both.
     */
    open fun copyFrom(o: Config) {
        mode = o.mode
        stage = o.stage
        enabled = o.enabled
        paused = o.paused
        level = o.level
        rules = o.rules
        dirty = o.dirty
        variant = o.variant
        position = o.position
        score = o.score
        cursor!!.copyFrom(o.cursor)
        for (i in 0 until 10) {
            slots[i]!!.copyFrom(o.slots[i])
        }
        options = o.options
        history = o.history
    }

    /**
     * Restore the application to the state represented by the specified object.
     */
    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    open fun readState(i: ObjectInputStream, version: Version) {
        readFields(i, version)
    }

    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    fun readFields(i: ObjectInputStream, version: Version) {
        // Each stored name is turned back into a constant with valueOf, which throws if the name
        // matches no constant.
        mode = Policy.valueOf(i.readUTF())
        stage = Filter.valueOf(i.readUTF())
        enabled = i.readBoolean()
        paused = i.readBoolean()
        level = AngleUnit.valueOf(i.readUTF())
        rules = BufferSign.valueOf(i.readUTF())
        dirty = i.readBoolean()
        // From major version 55 on, variant is read with Flag.readState; older streams hold it as
        // a nullable String naming the constant, and null stays null.
        if (version.isAtLeastMajor(55)) {
            variant = Flag.readState(i, version)
        } else {
            // read them as strings
            val string = i.readObject() as String?
            variant = if (string != null) {
                Flag.valueOf(string)
            } else {
                null
            }
        }
        position = Node.serializer.readState(i, version)
        score = i.readInt()
        cursor!!.readFromStream(i, version)
        for (slot in slots) slot!!.readFromStream(i, version)
        options.readState(i, version)
        // Streams older than major version 46 get the migration call added, as reset does; newer
        // streams only get missing default calls filled in.
        ensureDefaults(!version.isAtLeastMajor(46))
        val len = i.readInt()
        for (k in 0 until len) {
            val historyItem = HistoryItem()
            historyItem.readState(i, version)
            history.add(historyItem)
        }
    }

    abstract fun getGameType(): ErrorCode

    abstract fun buildPosition(): Node?

    fun advanceStage() {
        // Cycles c, l, K, L, M and back to c; any other Filter value throws
        // NoWhenBranchMatchedException.
        when (stage) {
            Filter.c -> stage = Filter.l
            Filter.l -> stage = Filter.K
            Filter.K -> stage = Filter.L
            Filter.L -> stage = Filter.M
            Filter.M -> stage = Filter.c
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Each move is checked against nBase by Evaluator3's session, and each of the two checks that
     * holds calls handleAction(ErrorCode.fa), so one move can trigger it twice; a null move list
     * does nothing.
     */
    fun validateRules(nBase: BufferSign) {
        val list = moves
        if (list != null) {
            for (move in list) {
                val calc = Evaluator3.instance
                if (calc.session.fitsInBase(move, nBase)) {
                    handleAction(ErrorCode.fa)
                }
                if (calc.session.fractionExceedsSize(move, nBase)) {
                    handleAction(ErrorCode.fa)
                }
            }
        }
    }

    abstract fun handleAction(o: ErrorCode)

    fun recordMove(
        equation: List<Node>?, label: ErrorCode, origMode: Policy, result: NodeWrapper?,
        startPressed: Boolean, replacePrevious: Boolean
    ) {
        // Entries that matchesState reports equal to the new move are removed first, but only
        // among the last 20. With 25 entries, begin is 5 and indices 5 to 24 are scanned; on a
        // removal, end shrinks and i steps back so the element that shifted into i is checked
        // next.
        if (replacePrevious) {
            // only the last 20 entries are checked for matches
            var i = history.size
            var end = i
            val begin = Math.max(0, end - 20)
            i = begin
            while (i < end) {
                if (history[i]
                        .matchesState(equation, label, result)
                ) {
                    end--
                    history.removeAt(i)
                    i--
                }
                i++
            }
        }

        // remove the first item if we are about to overflow
        val settings = AppSettings.settings
        // A buttonRows of -1 means no limit; otherwise the single oldest entry is dropped once
        // size has reached the limit.
        if (settings.buttonRows != -1 && history.size >= settings.buttonRows) {
            history.removeAt(0)
        }
        // record this move
        val timestamp = Date()
        // The entry stores the current rules and the time of recording along with the caller's
        // values.
        val item = HistoryItem(equation, label, origMode, result, startPressed, rules, timestamp)
        history.add(item)
    }

    fun clearHistory() {
        history.clear()
    }

    fun trimHistory() {
        val maxSize = AppSettings.settings.buttonRows
        // With a limit of -1 nothing is removed; otherwise the oldest entries go until size equals
        // the limit, so size 12 with limit 10 removes two from the front, and a size at or below
        // the limit gives an empty range.
        val scanBehind: Int = if (maxSize == -1) {
            return
        } else {
            history.size - maxSize
        }
        for (i in 0 until scanBehind) {
            history.removeAt(0)
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the history itself.
     */
    fun getHistory(): MutableList<HistoryItem> {
        return history
    }

    /**
     * Makes sure the default calls exist and, when migrating, adds the default function call.
     */
    private fun ensureDefaults(migrating: Boolean) {
        // Each check adds a call only when getCall finds none, so repeated runs leave existing
        // calls in place.
        if (options.getCall("") == null) {
            options.putCall("", null)
        }

        if (options.getCall("") == null) {
            options.putCall("", null)
        }

        if (options.getCall("") == null) {
            options.putCall("", null)
        }

        // Only when migrating is a two-argument FunctionCall, parsed by a FormulaParser built with
        // ',', added through addCall.
        if (migrating) {
            val parser = FormulaParser(',')
            val node = parser.parseNodeLogged("")
            val option = FunctionCall("", node, 2)
            option.setArg(0, "")
            option.setArg(1, "")
            options.addCall(option)
        }
    }

    /** Validity is not checked.  */
    fun applyOptions(option: GameOptions, gameStart: Boolean, newGame: Boolean, vars: Boolean, rotation: Int) {
        // options are changed first, then ensureDefaults(false) restores any default call they
        // lack, without adding the migration call.
        options.applyOptions(option, gameStart, newGame, vars, rotation)
        ensureDefaults(false)
    }

    /** Validity is not checked.  */
    fun applySettings(gameStart: Boolean, newGame: Boolean, vars: Boolean) {
        options.applySettings(gameStart, newGame, vars)
        ensureDefaults(false)
    }

    fun getSlot(i: Int): NodeRecord? {
        // Indices outside 0 to 9 throw CalcException(ErrorCode.ja) instead of an array index
        // error.
        if (i < 0 || i >= 10) {
            throw CalcException(ErrorCode.ja)
        }
        return slots[i]
    }

    fun setSlot(i: Int, no: Node?, goal: ValueKind?, mode: RecordMode?) {
        if (i < 0 || i >= 10) {
            throw CalcException(ErrorCode.ja)
        }
        // category and flag are cleared on every store; a zero NumberNode empties the slot,
        // leaving first, kind and mode null, while any other node, including null, is stored with
        // the given kind and mode.
        slots[i]!!.category = null
        slots[i]!!.flag = null
        if (CellRules.isNumber(no) && (no as NumberNode).isZero) {
            slots[i]!!.first = null
            slots[i]!!.kind = null
            slots[i]!!.mode = null
            return
        }
        slots[i]!!.first = no
        slots[i]!!.kind = goal
        slots[i]!!.mode = mode
    }

    fun getPosition(): Node? {
        // Reads the node of the call that options holds under the key ensureDefaults fills, not
        // the position field; !! throws if that call is missing.
        return options.getCall("")!!.node
    }

    fun getPositionRef(): Node? {
        return position
    }

    fun setPosition(position: Node?) {
        this.position = position
    }

    fun resetToStart() {
        // What ErrorCode.x does is decided by the subclass's handleAction.
        handleAction(ErrorCode.x)
    }

    fun clearCurrentMove() {
        options.getCall("")!!.node = null
    }

    fun setPositionChecked(no: Node?) {
        // A zero NumberNode is stored as null, any other node as given; !! throws if the call is
        // missing.
        val option = options.getCall("")
        // if the input is zero, just erase it
        if (CellRules.isNumber(no) && (no as NumberNode).isZero) {
            option!!.node = null
        } else option!!.node = no
    }

    fun matchesOption(opt: FunctionCall): Boolean {
        // True only for a call whose name equals the key that getCall uses in this class.
        return opt.name == ""
    }

    fun togglePaused() {
        // xor with true flips the flag.
        paused = paused xor true
    }

    fun unpause() {
        paused = false
    }

    /**
     * Open so that subclasses can add their own defaults; it resets only the scalar fields and
     * position, not options, history, cursor or slots.
     */
    open fun resetDefaults() {
        mode = Policy.h
        stage = Filter.c
        enabled = false
        unpause()
        level = AngleUnit.HiPER
        rules = BufferSign.E
        dirty = false
        variant = Flag.j
        position = null
        score = 0
    }

    // The names under which the classic calculator reaches the fields above

    /** Whether the display shows a finished result. */
    var resultShown: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    var policy: Policy
        get() = mode
        set(value) {
            mode = value
        }

    var filter: Filter
        get() = stage
        set(value) {
            stage = value
        }

    var numberBase: NumberBase
        get() = rules
        set(value) {
            rules = value
        }

    /** Whether "=" repeats the last operation. */
    var repeatEnabled: Boolean
        get() = paused
        set(value) {
            paused = value
        }

    var repeatOperator: ActionType2?
        get() = variant
        set(value) {
            variant = value
        }

    var repeatOperand: Node?
        get() = position
        set(value) {
            position = value
        }

    /** The number in memory. */
    val storedValue: Node?
        get() = getPosition()

    /** Whether an error is shown. */
    fun isBusy(): Boolean = isInPlay()

    /** Whether the second functions are on. */
    fun isSelected(): Boolean = dirty

    /**
     * Clears dirty, the flag that isSelected reports.
     */
    fun clearSelection() {
        dirty = false
    }

    fun resetHistory() = clearHistory()

    /**
     * Delegates to validateRules, so a move that fails a check against nBase leads to
     * handleAction(ErrorCode.fa).
     */
    fun applyBase(nBase: NumberBase) = validateRules(nBase)

    companion object
}
