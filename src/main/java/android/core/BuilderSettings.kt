package android.core

/*
 * Settings of the engine ([Builder]) and the engines derived from it. The values live in
 * [Evaluator2.builderState]; a derived engine starts with a copy of them.
 */

private val sharedDecimalMath = DecimalMath()

/** A new engine with the angle unit and the settings of this one. */
fun Evaluator2.copy(): Evaluator2 {
    val copy = Evaluator2(angleUnit)
    copy.complexAllowed = complexAllowed
    copy.principal = principal
    copy.checkMagnitude = checkMagnitude
    copy.builderState.copyFrom(builderState)
    return copy
}

/** A new engine with the settings of this one. */
fun Evaluator2.create(): Evaluator2 = copy()

/** A new engine with the settings of this one; [EvalMode.NUMERIC] makes it compute approximately. */
fun Evaluator2.create(mode: EvalMode): Evaluator2 {
    val engine = copy()
    engine.builderState.approximate = mode == EvalMode.NUMERIC
    return engine
}

/** A new engine with the settings of this one. */
fun Evaluator2.derive(): Evaluator2 = copy()

/** A new engine with the settings of this one; [EvalMode.NUMERIC] makes it compute approximately. */
fun Evaluator2.derive(mode: EvalMode): Evaluator2 = create(mode)

/** A new engine computing in [mode]; [ResultForm.DECIMAL] results are approximate decimals. */
fun Evaluator2.derive(mode: EvalMode, form: ResultForm): Evaluator2 {
    val engine = create(mode)
    if (form == ResultForm.DECIMAL) engine.builderState.approximate = true
    return engine
}

/** A new engine writing results in the value kind [kind] and the entry form [mode]. */
fun Evaluator2.derive(kind: ValueKind, mode: EntryMode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.mode = mode
    return engine
}

/** A new engine with the settings of this one. */
fun Evaluator2.fork(): Evaluator2 = copy()

/** A new engine with the settings of this one. */
fun Evaluator2.copyWith(): Evaluator2 = copy()

/** A new engine with the settings of this one and the value kind [kind]. */
fun Evaluator2.copyWith(kind: ValueKind): Evaluator2 {
    val engine = copy()
    engine.builderState.valueKind = kind
    return engine
}

/** A new engine with the value kind [kind]. */
fun Evaluator2.withLocale(kind: ValueKind, mode: NumericMode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.decimalMode = mode
    return engine
}

/** A new engine with the value kind [kind]. */
fun Evaluator2.withValueKind(kind: ValueKind, mode: ValueMode): Evaluator2 {
    val engine = copyWith(kind)
    engine.builderState.mode = mode
    return engine
}

/** The value kind results are written in. */
fun Evaluator2.getValueKind(): ValueKind = builderState.valueKind

fun Evaluator2.setValueKind(kind: ValueKind) {
    builderState.valueKind = kind
}

/** The value kind results are written in. */
val Evaluator2.locale: ValueKind
    @JvmName("localeOf")
    get() = builderState.valueKind

/** The value kind results are written in. */
fun Evaluator2.locale(): ValueKind = builderState.valueKind

/** The value kind results are written in. */
fun Evaluator2.getLocale(): ValueKind = builderState.valueKind

fun Evaluator2.setLocale(kind: ValueKind) {
    builderState.valueKind = kind
}

/** The decimal arithmetic of the engine. */
fun Evaluator2.decimalMath(): DecimalMath = builderState.decimalMath ?: sharedDecimalMath

/** The decimal arithmetic of the engine. */
val Evaluator2.decimalMath: DecimalMath
    get() = builderState.decimalMath ?: sharedDecimalMath

/** How decimals are written (handed on to derived engines). */
var Evaluator2.decimalMode: Any?
    get() = builderState.decimalMode
    @JvmName("assignDecimalMode")
    set(value) {
        builderState.decimalMode = value
    }

fun Evaluator2.setDecimalMode(mode: Any?) {
    builderState.decimalMode = mode
}

/** The angle unit of the engine. */
fun Evaluator2.getAngleUnit(): AngleUnit = angleUnit

/** The settings holding the values substituted for variables. */
fun Evaluator2.getSettings(): Configuration = builderState.configuration

fun Evaluator2.isExpanding(): Boolean = builderState.expanding

fun Evaluator2.setExpanding(expanding: Boolean) {
    builderState.expanding = expanding
}

fun Evaluator2.isExactMode(): Boolean = builderState.exact

fun Evaluator2.setExact(exact: Boolean) {
    builderState.exact = exact
}

fun Evaluator2.isApproximate(): Boolean = builderState.approximate

fun Evaluator2.setApproximate(approximate: Boolean) {
    builderState.approximate = approximate
}

fun Evaluator2.isSymbolicMode(): Boolean = builderState.symbolicMode

fun Evaluator2.setSymbolicMode(symbolicMode: Boolean) {
    builderState.symbolicMode = symbolicMode
}

fun Evaluator2.isComplexEnabled(): Boolean = builderState.complexEnabled

/** Complex mode: [Evaluator2.complexAllowed] lets complex values pass (evaluateToDouble clears it for a real result). */
fun Evaluator2.setComplexEnabled(enabled: Boolean) {
    builderState.complexEnabled = enabled
    complexAllowed = enabled
}

/** Strict mode (set with `setStrict`, kept in [Evaluator2.principal]). */
fun Evaluator2.isStrict(): Boolean = principal

fun Evaluator2.setQuiet(quiet: Boolean) {
    builderState.quiet = quiet
}

fun Evaluator2.isChecked(): Boolean = builderState.checked

fun Evaluator2.setChecked(checked: Boolean) {
    builderState.checked = checked
}

fun Evaluator2.setDryRun(dryRun: Boolean) {
    builderState.dryRun = dryRun
}

fun Evaluator2.setAutoSimplify(autoSimplify: Boolean) {
    builderState.autoSimplify = autoSimplify
}

fun Evaluator2.setLenient(lenient: Boolean) {
    builderState.lenient = lenient
}

fun Evaluator2.setLenientMode(lenient: Boolean) {
    builderState.lenient = lenient
}

fun Evaluator2.setGrouping(grouping: Boolean) {
    builderState.grouping = grouping
}

fun Evaluator2.setKeepFractions(keep: Boolean) {
    builderState.keepFractions = keep
}

fun Evaluator2.setKeepRoots(keep: Boolean) {
    builderState.keepRoots = keep
}

fun Evaluator2.setSymbolic(symbolic: Boolean) {
    builderState.symbolic = symbolic
}

fun Evaluator2.setRootSearch(rootSearch: Boolean) {
    builderState.rootSearch = rootSearch
}

fun Evaluator2.setCollecting(collecting: Boolean) {
    builderState.collecting = collecting
}

fun Evaluator2.setFlag(flag: Boolean) {
    builderState.flag = flag
}

fun Evaluator2.setResultMode(mode: ResultMode) {
    builderState.resultMode = mode
}

fun Evaluator2.setVariableName(name: String?) {
    builderState.variableName = name
}

fun Evaluator2.setMode(mode: Any?) {
    builderState.mode = mode
}

fun Evaluator2.setListener(listener: Any?) {
    builderState.listener = listener
}

fun Evaluator2.setInputNotation(notation: Any?) {
    builderState.inputNotation = notation
}

fun Evaluator2.setOutputNotation(notation: Any?) {
    builderState.outputNotation = notation
}

/* The settings the device report lists (DeviceReportBuilder.getCalculationInfo). */

/** The form results are given in. */
fun Evaluator2.getReduceMode(): ResultMode? = builderState.resultMode

/** The value kind real results are reduced to; [approximate] asks for the numeric one. */
fun Evaluator2.getRealReduceMode(approximate: Boolean): ValueKind =
    if (approximate || builderState.approximate) ValueKind.NUMERIC else builderState.valueKind

/** Whether results are kept symbolic. */
fun Evaluator2.getResultComplexity(): Boolean = builderState.symbolicMode

/** Whether powers with fractional exponents are kept as roots. */
fun Evaluator2.getPowerExponent(): Boolean = builderState.keepRoots

/** Whether complex numbers are allowed. */
fun Evaluator2.getComplexNumbers(): Boolean = builderState.complexEnabled

/** Whether results are simplified. */
fun Evaluator2.getReduceResults(): Boolean = builderState.autoSimplify

/** How results are rounded when they are written. */
fun Evaluator2.setRoundMode(mode: RoundMode) {
    builderState.roundMode = mode
}

/** The digit grouping pattern results are written with. */
fun Evaluator2.setPatternWidth(width: PatternWidth) {
    builderState.patternWidth = width
}

/** The grouping of the separators results are written with. */
fun Evaluator2.setSeparatorWidth(width: PatternWidth) {
    builderState.separatorWidth = width
}

/** The name written before a result (an assignment's variable). */
fun Evaluator2.setPrefix(prefix: String?) {
    builderState.prefix = prefix
}

/** The values the rule being applied matched (see [NamedOperand.evaluate]). */
var Evaluator2.rule: OptionList?
    get() = builderState.rule
    set(value) {
        builderState.rule = value
    }

/** Whether the engine accepts loose input (see [setLenient]). */
fun Evaluator2.isLenient(): Boolean = builderState.lenient
