/*
 * Holds the engine's settings as public mutable fields, plus a map of variable bindings. Other
 * code reads and writes these fields directly. copyFrom overwrites every setting listed in it with
 * another state's values. copy builds a fresh state and fills it through copyFrom. The
 * configuration field is not taken over, so each copy keeps its own new Configuration.
 */
package android.core

/** Settings of the engine ([Builder]) that its node operations and its callers read. */
class BuilderState {
    @JvmField var expanding = false
    @JvmField var exact = false
    @JvmField var approximate = false
    @JvmField var symbolicMode = false
    @JvmField var complexEnabled = false
    @JvmField var quiet = false
    /**
     * Only checked, autoSimplify and collecting start out true; every other Boolean here starts
     * false.
     */
    @JvmField var checked = true
    @JvmField var dryRun = false
    @JvmField var autoSimplify = true
    @JvmField var lenient = false
    @JvmField var grouping = false
    /**
     * The grouping character starts as a plain space.
     */
    @JvmField var digitGrouping: Char = ' '
    @JvmField var keepFractions = false
    @JvmField var keepRoots = false
    @JvmField var keepSigns = false
    @JvmField var compact = false
    @JvmField var symbolic = false
    @JvmField var rootSearch = false
    @JvmField var collecting = true
    @JvmField var flag = false
    @JvmField var valueKind: ValueKind = ValueKind.STANDARD
    @JvmField var resultMode: ResultMode? = null
    @JvmField var variableName: String? = null
    @JvmField var named = false
    @JvmField var mode: Any? = null
    @JvmField var listener: Any? = null
    @JvmField var inputNotation: Any? = null
    @JvmField var outputNotation: Any? = null
    @JvmField var decimalMode: Any? = null
    @JvmField var roundMode: RoundMode? = null
    @JvmField var patternWidth: PatternWidth? = null
    @JvmField var separatorWidth: PatternWidth? = null
    @JvmField var prefix: String? = null

    /** The values a rule matched, read by the named operands of its replacement. */
    @JvmField var rule: OptionList? = null

    /** The decimal arithmetic of the engine; null for the shared one. */
    @JvmField var decimalMath: DecimalMath? = null
    @JvmField val configuration = Configuration()

    /** The chain the engine evaluates now (see [attach]). */
    @JvmField var chain: ExpressionChain? = null

    /** Values bound to variable names for [tokenize]. */
    @JvmField val variables: MutableMap<String, Node> = HashMap()

    /** Takes over the values of [other]. */
    fun copyFrom(other: BuilderState) {
        // Each field is assigned one by one, so a field added to the class but not here stays at
        // its default in copies.
        expanding = other.expanding
        exact = other.exact
        approximate = other.approximate
        symbolicMode = other.symbolicMode
        complexEnabled = other.complexEnabled
        quiet = other.quiet
        checked = other.checked
        dryRun = other.dryRun
        autoSimplify = other.autoSimplify
        lenient = other.lenient
        grouping = other.grouping
        digitGrouping = other.digitGrouping
        keepFractions = other.keepFractions
        keepRoots = other.keepRoots
        keepSigns = other.keepSigns
        compact = other.compact
        symbolic = other.symbolic
        rootSearch = other.rootSearch
        collecting = other.collecting
        flag = other.flag
        valueKind = other.valueKind
        resultMode = other.resultMode
        variableName = other.variableName
        named = other.named
        mode = other.mode
        listener = other.listener
        inputNotation = other.inputNotation
        outputNotation = other.outputNotation
        decimalMode = other.decimalMode
        roundMode = other.roundMode
        patternWidth = other.patternWidth
        separatorWidth = other.separatorWidth
        prefix = other.prefix
        // Object fields such as rule, decimalMath, listener and chain are assigned by reference,
        // so both states then share the same objects.
        rule = other.rule
        decimalMath = other.decimalMath
        chain = other.chain
        // The map is a val, so it is emptied and refilled rather than replaced. Clearing first
        // drops names bound only in this state. The Node values themselves are shared, not copied.
        variables.clear()
        variables.putAll(other.variables)
    }

    /** A copy of these settings. */
    fun copy(): BuilderState {
        // The copy gets its own variables map, so binding or removing a name in it leaves this
        // state unchanged.
        val copy = BuilderState()
        copy.copyFrom(this)
        return copy
    }
}
