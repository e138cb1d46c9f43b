/*
 * Keeps every setting in one string-keyed map. Typed getters fall back to a default when a key is
 * absent, and setters store the value under that same key. Many getters are further names that
 * read a key another getter already reads. Lists and sets are created inside the map on first use,
 * so they are saved with it. Persistence must stay symmetric: writeState writes the map and then
 * the keypad layouts, and readState reads them in that order before it calls checkFeatures.
 * initialize and applyResets remove keys and then call applyDefaults, so the edition's overrides
 * are put back on top of the built-in defaults.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.util.Locale

/**
 * The calculator's settings model: the options of the settings pages, the keypad layout, the graph views and the
 * exam-mode licence. It is saved with the session in the state file ([SessionController.saveState]).
 */
open class CalcModePrefs {

    /**
     * Absent keys and keys holding null read the same way in every helper except string(). A value
     * of the wrong type makes the cast throw ClassCastException rather than fall back to the
     * default.
     */
    private val values = HashMap<String, Any?>()

    /**
     * Stored null and missing key both give the default. For example, values["portraitDigits"] =
     * null still reads as 12 through getPortraitDigits.
     */
    private fun int(key: String, default: Int): Int = values[key] as Int? ?: default
    private fun bool(key: String, default: Boolean): Boolean = values[key] as Boolean? ?: default
    private fun char(key: String, default: Char): Char = values[key] as Char? ?: default
    private fun float(key: String, default: Float): Float = values[key] as Float? ?: default
    private fun double(key: String, default: Double): Double = values[key] as Double? ?: default
    /**
     * Unlike the other helpers, this one checks containsKey, so an explicitly stored null is
     * returned as null and does not fall back to the default.
     */
    private fun string(key: String, default: String?): String? = if (values.containsKey(key)) values[key] as String? else default
    private fun decimal(key: String, default: BigDecimal): BigDecimal = values[key] as BigDecimal? ?: default
    /**
     * Stores null as well. A stored null then reads as the default everywhere except in string().
     */
    private fun put(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * getOrPut stores the new empty ArrayList in the map, so the caller gets the live list and its
     * changes are saved by writeState. A key mapped to null is also replaced. The element type is
     * not checked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> list(key: String): MutableList<T> = values.getOrPut(key) { ArrayList<T>() } as MutableList<T>

    /**
     * Works like list(), but with a HashSet, so duplicate elements collapse.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> set(key: String): MutableSet<T> = values.getOrPut(key) { HashSet<T>() } as MutableSet<T>

    // ---- life cycle and persistence ----

    /** Forgets every stored value, then sets the defaults of this edition. */
    open fun initialize() {
        // Clearing first also drops the history, favourites and other lists kept in the map; they
        // come back empty on their next access. The keypad layouts are held outside the map and
        // are not touched here.
        values.clear()
        // Empty in this class, so here initialize leaves only the built-in getter defaults. A
        // subclass supplies the edition's values.
        applyDefaults()
    }

    /** Sets the values that differ from the built-in defaults (see [AbstractPreferenceScreen]). */
    open fun applyDefaults() {}

    /** Adjusts values read from a state file written by [version]. */
    open fun checkFeatures(version: Version) {}

    @Suppress("UNCHECKED_CAST")
    open fun readState(stream: ObjectInputStream, version: Version) {
        // The stream must hold the HashMap written by writeState. It replaces all current values,
        // so any key missing from the file reads as its built-in default, and applyDefaults is not
        // called here.
        val read = stream.readObject() as HashMap<String, Any?>
        values.clear()
        values.putAll(read)
        // Must come after the map, because writeState writes the layouts after the map on the same
        // stream.
        layouts.readEntries(stream, version)
        // Runs last, so the adjustment for an older version sees both the loaded map and the
        // loaded layouts.
        checkFeatures(version)
    }

    open fun writeState(stream: ObjectOutputStream) {
        // Writes a new HashMap holding the same values, so nested lists and sets are the same
        // objects. ObjectOutputStream throws NotSerializableException if any stored value is not
        // serializable.
        stream.writeObject(HashMap(values))
        layouts.writeEntries(stream)
    }

    fun emptyString(): String = ""

    // ---- number formatting ----

    fun getDecimalSeparator(): Char = char("decimalSeparator", '.')
    /**
     * getDecimalChar and decimalChar read this same key; the default is '.'.
     */
    fun setDecimalSeparator(c: Char) = put("decimalSeparator", c)
    fun getDecimalChar(): Char = getDecimalSeparator()
    @get:JvmName("decimalCharValue")
    val decimalChar: Char get() = getDecimalSeparator()

    fun getGroupSeparator(): Char = char("groupSeparator", ' ')
    fun setGroupSeparator(c: Char) = put("groupSeparator", c)
    fun getSeparator(): Char = getGroupSeparator()
    @get:JvmName("separatorValue")
    val separator: Char get() = getGroupSeparator()
    fun isDigitGrouping(): Boolean = getGroupSeparator() != '\u0000'
    fun getDigitGrouping(): Char = getGroupSeparator()

    /**
     * getGroupChar and groupChar read "fractionSeparator", not "groupSeparator".
     */
    fun getFractionSeparator(): Char = char("fractionSeparator", ' ')
    fun setFractionSeparator(c: Char) = put("fractionSeparator", c)
    fun getGroupChar(): Char = getFractionSeparator()
    @get:JvmName("groupCharValue")
    val groupChar: Char get() = getFractionSeparator()

    /**
     * Portrait and landscape keep separate digit counts under separate keys; both default to 12
     * digits and 3 exponent digits.
     */
    fun getPortraitDigits(): Int = int("portraitDigits", 12)
    fun setPortraitDigits(n: Int) = put("portraitDigits", n)
    fun getLandscapeDigits(): Int = int("landscapeDigits", 12)
    fun setLandscapeDigits(n: Int) = put("landscapeDigits", n)
    fun getPortraitExponentDigits(): Int = int("portraitExponentDigits", 3)
    fun setPortraitExponentDigits(n: Int) = put("portraitExponentDigits", n)
    fun getLandscapeExponentDigits(): Int = int("landscapeExponentDigits", 3)
    fun setLandscapeExponentDigits(n: Int) = put("landscapeExponentDigits", n)
    fun getExtraDigits(): Int = int("extraDigits", 0)
    fun setExtraDigits(n: Int) = put("extraDigits", n)
    fun getExtraExponentDigits(): Int = int("extraExponentDigits", 0)
    fun setExtraExponentDigits(n: Int) = put("extraExponentDigits", n)

    // Digit counts and group sizes that the edition defaults set ([AbstractPreferenceScreen])
    fun setInputDigits(n: Int) = put("inputDigits", n)
    /**
     * These keys belong to the "precision" section, so applyResets(listOf("precision")) removes
     * them before applyDefaults runs.
     */
    fun setInputGroupSize(n: Int) = put("inputGroupSize", n)
    fun setResultDigits(n: Int) = put("resultDigits", n)
    fun setResultGroupSize(n: Int) = put("resultGroupSize", n)
    fun setDisplayDigits(n: Int) = put("displayDigits", n)
    fun setDisplayGroupSize(n: Int) = put("displayGroupSize", n)
    fun setFullPrecision(b: Boolean) = put("fullPrecision", b)

    /** Digits shown for a number in [base], in landscape or portrait. */
    fun getFontSizeFor(base: NumberBase, landscape: Boolean): Int = getIntegerDigits(base, landscape)

    /** Exponent digits shown in landscape or portrait. */
    fun getSpacingFor(base: NumberBase, landscape: Boolean): Int =
        if (landscape) getLandscapeExponentDigits() else getPortraitExponentDigits()

    /** Digits before the point that a number in [base] may show. */
    fun getIntegerDigits(base: NumberBase?, landscape: Boolean): Int = when (base) {
        // For NumberBase.L the digit count is the bit count itself: 16 bits allow 16 digits.
        NumberBase.L -> getBinBits()
        // For NumberBase.c the bit count is divided by 3, rounding up: the default 16 bits give
        // (16 + 2) / 3 = 6 digits.
        NumberBase.c -> (getOctBits() + 2) / 3
        // For NumberBase.l the bit count is divided by 4, rounding up: 16 bits give (16 + 3) / 4 =
        // 4 digits, and 17 bits would give 5.
        NumberBase.l -> (getHexBits() + 3) / 4
        else -> if (landscape) getLandscapeDigits() else getPortraitDigits()
    }

    /** Digits after the point that a number in [base] may show (none outside decimal). */
    fun getFractionDigits(base: NumberBase?, landscape: Boolean): Int =
        if (base == null || base == NumberBase.E) getIntegerDigits(base, landscape) else 0

    /**
     * getDigitLimit and getPrecision give the same count as getIntegerDigits.
     */
    fun getDigitLimit(base: NumberBase, landscape: Boolean): Int = getIntegerDigits(base, landscape)
    /**
     * A vertical keypad counts as portrait; any other keypad counts as landscape.
     */
    fun getDigitLimit(base: NumberBase, keypad: SettingsFlags): Int = getIntegerDigits(base, !keypad.isVertical())
    fun getPrecision(base: NumberBase, landscape: Boolean): Int = getIntegerDigits(base, landscape)
    /**
     * True only when the "fixed" option is on (default true) and the base is NumberBase.E. The
     * landscape flag plays no part.
     */
    fun isFixedFor(base: NumberBase, landscape: Boolean): Boolean = isFixed() && base == NumberBase.E

    /** Places of the fixed format (-1: as many as fit). */
    fun getPrimaryLimit(): Int = int("primaryLimit", 6)
    /**
     * Defaults: 6 places for fixed, and -1 for scientific and engineering.
     */
    fun setPrimaryLimit(n: Int) = put("primaryLimit", n)
    /** Places of the scientific format (-1: as many as fit). */
    fun getSecondaryLimit(): Int = int("secondaryLimit", -1)
    fun setSecondaryLimit(n: Int) = put("secondaryLimit", n)
    /** Places of the engineering format (-1: as many as fit). */
    fun getTertiaryLimit(): Int = int("tertiaryLimit", -1)
    fun setTertiaryLimit(n: Int) = put("tertiaryLimit", n)
    /**
     * These names read the same three limit keys; no extra state is kept.
     */
    fun angleStep(): Int = getPrimaryLimit()
    fun getAngleStep(): Int = getPrimaryLimit()
    fun getDecimalStart(): Int = getSecondaryLimit()
    fun getDecimalEnd(): Int = getTertiaryLimit()

    /** Places set for the display format [flags] (-1: as many as fit). */
    fun getLabelWidth(flags: EvalFlags): Int = when (flags) {
        EvalFlags.FIXED -> getPrimaryLimit()
        EvalFlags.SCIENTIFIC -> getSecondaryLimit()
        // Both engineering variants share the tertiary limit.
        EvalFlags.ENGINEERING, EvalFlags.ENGINEERING_SI -> getTertiaryLimit()
        // AUTO gives -1 whatever the stored limits are. The when has no else branch, so a new
        // EvalFlags constant must be added here.
        EvalFlags.AUTO -> -1
    }

    /**
     * isEnabled is a second name for this flag, which defaults to true.
     */
    fun isAutoRound(): Boolean = bool("autoRound", true)
    fun setAutoRound(b: Boolean) = put("autoRound", b)
    fun isEnabled(): Boolean = isAutoRound()
    /**
     * Read-only here: no setter in this class writes "fixed", "rounding", "bufferCount",
     * "leftMargin" or "scaled", so these keys change only through the state file or a subclass.
     */
    fun isFixed(): Boolean = bool("fixed", true)
    fun getRounding(): Int = int("rounding", 8)
    fun getBufferCount(): Int = int("bufferCount", 8)
    fun getLeftMargin(): Int = int("leftMargin", 4)
    fun isScaled(): Boolean = bool("scaled", false)
    fun isSimplified(): Boolean = bool("simplified", false)
    fun setSimplified(b: Boolean) = put("simplified", b)
    fun storeComplexMode(b: Boolean) = put("complexMode", b)

    fun getEntryLimit(): Int = int("entryLimit", -1)
    fun setEntryLimit(n: Int) = put("entryLimit", n)
    fun isLimitEnabled(): Boolean = bool("limitEnabled", false)
    fun setLimitEnabled(b: Boolean) = put("limitEnabled", b)
    /**
     * The limit counts only while limitEnabled is true. With the defaults (false and 100),
     * buttonRows is -1; after setLimitEnabled(true) it is 100.
     */
    fun getLimitValue(): Int = int("limitValue", 100)
    fun setLimitValue(n: Int) = put("limitValue", n)
    /** Most entries the history keeps (-1: no limit). */
    val buttonRows: Int get() = if (isLimitEnabled()) getLimitValue() else -1

    // ---- number bases ----

    fun getHexBits(): Int = int("hexBits", 16)
    /**
     * Every base defaults to 16 bits with groups of 4.
     */
    fun setHexBits(n: Int) = put("hexBits", n)
    fun getHexGroup(): Int = int("hexGroup", 4)
    fun setHexGroup(n: Int) = put("hexGroup", n)
    fun getOctBits(): Int = int("octBits", 16)
    fun setOctBits(n: Int) = put("octBits", n)
    fun getOctGroup(): Int = int("octGroup", 4)
    fun setOctGroup(n: Int) = put("octGroup", n)
    fun getBinBits(): Int = int("binBits", 16)
    fun setBinBits(n: Int) = put("binBits", n)
    fun getBinGroup(): Int = int("binGroup", 4)
    fun setBinGroup(n: Int) = put("binGroup", n)
    /**
     * Defaults to true, unlike most flags in this class.
     */
    fun isSigned(): Boolean = bool("signed", true)
    fun setSigned(b: Boolean) = put("signed", b)
    // Bit counts per base as FormatSettings2 reads them ([NumberBase.L] binary, [NumberBase.c] octal, [NumberBase.l] hex)
    fun getMaxWidth(): Int = getBinBits()
    /**
     * getMaxWidth, getBaseDecimal and getBaseHex read "binBits", "octBits" and "hexBits", in that
     * order.
     */
    fun getBaseDecimal(): Int = getOctBits()
    fun getBaseHex(): Int = getHexBits()
    /**
     * Write-only here, and not in any reset section, so applyResets keeps it.
     */
    fun setNBaseConfirmed(b: Boolean) = put("nBaseConfirmed", b)

    // ---- display, keypad and feedback ----

    fun getTextScale(): Float = float("textScale", 1f)
    fun setTextScale(f: Float) = put("textScale", f)
    /**
     * Enum values are cast directly, so the state file must hold a ColorMode under this key. When
     * the key is absent or holds null, the getter gives PRIMARY.
     */
    fun getColorMode(): ColorMode = values["colorMode"] as ColorMode? ?: ColorMode.PRIMARY
    fun setColorMode(mode: ColorMode) = put("colorMode", mode)
    /**
     * No default: null means no locale has been chosen.
     */
    fun getLocale(): Locale? = values["locale"] as Locale?
    fun setLocale(locale: Locale?) = put("locale", locale)
    fun selectedLocale(): Locale? = getLocale()
    @get:JvmName("localeValue")
    val locale: Locale? get() = getLocale()

    /**
     * feedbackEnabled drives three readers: isFeedbackEnabled, displayMode (click on key press)
     * and the negated isMuted.
     */
    fun isFeedbackEnabled(): Boolean = bool("feedbackEnabled", true)
    fun setFeedbackEnabled(b: Boolean) = put("feedbackEnabled", b)
    fun getFeedbackLevel(): Int = int("feedbackLevel", 50)
    fun setFeedbackLevel(n: Int) = put("feedbackLevel", n)
    fun isFeedbackOption(): Boolean = bool("feedbackOption", false)
    fun setFeedbackOption(b: Boolean) = put("feedbackOption", b)
    /**
     * Absent or null gives SYSTEM.
     */
    fun getFormatKind(): FormatKind = values["formatKind"] as FormatKind? ?: FormatKind.SYSTEM
    fun setFormatKind(kind: FormatKind) = put("formatKind", kind)
    val volumeLevel: Int get() = getFeedbackLevel()
    fun isMuted(): Boolean = !isFeedbackEnabled()
    /** Whether a key press plays the click. */
    fun displayMode(): Boolean = isFeedbackEnabled()

    /**
     * Every flag in this block defaults to false. Each setter writes the key its getter reads.
     */
    fun isAlt(): Boolean = bool("alt", false)
    fun setAlt(b: Boolean) = put("alt", b)
    fun isRadians(): Boolean = bool("radians", false)
    fun setRadians(b: Boolean) = put("radians", b)
    fun isScientific(): Boolean = bool("scientific", false)
    fun setScientific(b: Boolean) = put("scientific", b)
    fun isDark(): Boolean = bool("dark", false)
    fun setDark(b: Boolean) = put("dark", b)
    fun isBaseOption(): Boolean = bool("baseOption", false)
    fun setBaseOption(b: Boolean) = put("baseOption", b)
    fun isGeneralOption(): Boolean = bool("generalOption", false)
    fun setGeneralOption(b: Boolean) = put("generalOption", b)
    fun isModeOption(): Boolean = bool("modeOption", false)
    fun setModeOption(b: Boolean) = put("modeOption", b)
    fun isSecondLayout(): Boolean = bool("secondLayout", false)
    fun setSecondLayout(b: Boolean) = put("secondLayout", b)
    fun isSecondSf(): Boolean = bool("secondSf", false)
    fun setSecondSf(b: Boolean) = put("secondSf", b)
    fun isSecondaryStyle(): Boolean = bool("secondaryStyle", false)
    fun setSecondaryStyle(b: Boolean) = put("secondaryStyle", b)
    fun isFirstViewOption(): Boolean = bool("firstViewOption", false)
    fun setFirstViewOption(b: Boolean) = put("firstViewOption", b)
    fun isSecondViewOption(): Boolean = bool("secondViewOption", false)
    fun setSecondViewOption(b: Boolean) = put("secondViewOption", b)
    fun isFirstBooleanOption(): Boolean = bool("firstBooleanOption", false)
    fun setFirstBooleanOption(b: Boolean) = put("firstBooleanOption", b)
    fun isSecondBooleanOption(): Boolean = bool("secondBooleanOption", false)
    fun setSecondBooleanOption(b: Boolean) = put("secondBooleanOption", b)
    fun isFirstDisplayOption(): Boolean = bool("firstDisplayOption", false)
    fun setFirstDisplayOption(b: Boolean) = put("firstDisplayOption", b)
    fun isSecondDisplayOption(): Boolean = bool("secondDisplayOption", false)
    fun setSecondDisplayOption(b: Boolean) = put("secondDisplayOption", b)
    fun isThirdDisplayOption(): Boolean = bool("thirdDisplayOption", false)
    fun setThirdDisplayOption(b: Boolean) = put("thirdDisplayOption", b)
    fun isFourthDisplayOption(): Boolean = bool("fourthDisplayOption", false)
    fun setFourthDisplayOption(b: Boolean) = put("fourthDisplayOption", b)
    fun isFifthDisplayOption(): Boolean = bool("fifthDisplayOption", false)
    fun setFifthDisplayOption(b: Boolean) = put("fifthDisplayOption", b)
    fun isSixthDisplayOption(): Boolean = bool("sixthDisplayOption", false)
    fun setSixthDisplayOption(b: Boolean) = put("sixthDisplayOption", b)
    fun isPrimaryFormatOption(): Boolean = bool("primaryFormatOption", false)
    fun setPrimaryFormatOption(b: Boolean) = put("primaryFormatOption", b)
    fun isSecondaryFormatOption(): Boolean = bool("secondaryFormatOption", false)
    fun setSecondaryFormatOption(b: Boolean) = put("secondaryFormatOption", b)

    // Window options (full screen, hidden navigation bar) per orientation
    fun isFullscreenInPortrait(): Boolean = bool("fullscreenPortrait", false)
    /**
     * Getter names and keys differ here: isNight reads "fullscreenLandscape" and isShowLabels
     * reads "navigationHiddenPortrait". No setter in this class writes these four keys.
     */
    fun isNight(): Boolean = bool("fullscreenLandscape", false)
    fun isShowLabels(): Boolean = bool("navigationHiddenPortrait", false)
    fun isHiddenInLandscape(): Boolean = bool("navigationHiddenLandscape", false)

    /**
     * Defaults to true.
     */
    fun isTopDown(): Boolean = bool("topDown", true)
    fun setTopDown(b: Boolean) = put("topDown", b)
    fun isShowAllItems(): Boolean = bool("showAllItems", false)
    fun setShowAllItems(b: Boolean) = put("showAllItems", b)
    fun isLargeScreen(): Boolean = bool("largeScreen", false)
    fun setLargeScreen(b: Boolean) = put("largeScreen", b)
    fun isIndicatorMode(): Boolean = bool("indicatorMode", false)
    fun setIndicatorMode(b: Boolean) = put("indicatorMode", b)
    fun isDarkTheme(): Boolean = bool("darkTheme", false)
    fun setDarkTheme(b: Boolean) = put("darkTheme", b)
    /**
     * colored, gridEnabled, gridVisible, autoFlatten and showDecimal default to true. The other
     * read-only flags in this block default to false.
     */
    fun isColored(): Boolean = bool("colored", true)
    fun isAdvancedDisplay(): Boolean = bool("advancedDisplay", false)
    fun isFlagEnabled(): Boolean = bool("flagEnabled", false)
    fun isFlagSet(): Boolean = bool("flagSet", false)
    fun isEnabledFlag(): Boolean = bool("enabledFlag", false)
    fun isGridEnabled(): Boolean = bool("gridEnabled", true)
    fun isGridVisible(): Boolean = bool("gridVisible", true)
    fun isCompactLayout(): Boolean = bool("compactLayout", false)
    fun isAutoFlattenEnabled(): Boolean = bool("autoFlatten", true)
    fun isShortFormat(): Boolean = bool("shortFormat", false)
    fun isAlternateLabels(): Boolean = bool("alternateLabels", false)
    fun isShortLabels(): Boolean = bool("shortLabels", false)
    fun isShowDecimal(): Boolean = bool("showDecimal", true)
    /**
     * isStrict and getStrict read the same key.
     */
    fun isStrict(): Boolean = getStrict()
    fun getStrict(): Boolean = bool("strict", false)
    fun setStrict(b: Boolean) = put("strict", b)
    /**
     * Reads "chartScaled", a key separate from the "scaled" key that isScaled reads.
     */
    fun getScaled(): Boolean = bool("chartScaled", false)
    fun setScaled(b: Boolean) = put("chartScaled", b)
    fun getShowHistory(): Boolean = bool("showHistory", false)
    fun setShowHistory(b: Boolean) = put("showHistory", b)
    /**
     * historyEnabled defaults to true and keepsDuplicates to false. No setter here writes either
     * key.
     */
    fun isHistoryEnabled(): Boolean = bool("historyEnabled", true)
    fun keepsDuplicates(): Boolean = bool("keepsDuplicates", false)
    fun isVisible(): Boolean = bool("visible", true)
    /**
     * The property getter would compile to the same JVM method as the function isVisible(), so it
     * is renamed. Both read "visible".
     */
    @get:JvmName("isVisibleValue")
    val isVisible: Boolean get() = isVisible()

    /**
     * Properties of this kind keep no backing field; each access goes through the map.
     */
    var isShowAxes: Boolean
        get() = bool("showAxes", true)
        set(b) = put("showAxes", b)
    var isMarked: Boolean
        get() = bool("marked", false)
        set(b) = put("marked", b)
    /**
     * Renamed for the same reason as isVisible: the property and fun isSplit() would otherwise
     * clash on the JVM.
     */
    @get:JvmName("isSplitValue")
    @set:JvmName("setSplitValue")
    var isSplit: Boolean
        get() = bool("split", false)
        set(b) = put("split", b)
    /**
     * Returns the property above, so both names read "split".
     */
    fun isSplit(): Boolean = isSplit
    var isGlow: Boolean
        get() = bool("glow", false)
        set(b) = put("glow", b)
    var isInverted: Boolean
        get() = bool("inverted", false)
        set(b) = put("inverted", b)
    /** Keeps the screen on. */
    var isLocked: Boolean
        get() = bool("locked", false)
        set(b) = put("locked", b)
    var isLegacy: Boolean
        get() = bool("legacy", false)
        set(b) = put("legacy", b)
    var isEvaluated: Boolean
        get() = bool("evaluated", false)
        set(b) = put("evaluated", b)
    /**
     * Renamed so that the getter does not clash with fun isEditable() below.
     */
    @get:JvmName("isEditableValue")
    @set:JvmName("setEditableValue")
    var isEditable: Boolean
        get() = bool("editable", false)
        set(b) = put("editable", b)
    fun isEditable(): Boolean = isEditable

    // ---- keypad layout and theme ----

    fun getBaseMode(): AngleMode = values["baseMode"] as AngleMode? ?: AngleMode.DEFAULT
    /**
     * Storing null makes getBaseMode return AngleMode.DEFAULT.
     */
    fun setBaseMode(mode: AngleMode?) = put("baseMode", mode)
    @get:JvmName("baseModeValue")
    val baseMode: AngleMode get() = getBaseMode()
    /**
     * Null stays null (string() keeps an explicit null). setExpression writes this same key.
     */
    fun getExpressionSource(): String? = string("expressionSource", null)
    fun setExpressionSource(source: String?) = put("expressionSource", source)
    fun setExpression(source: String?) = setExpressionSource(source)
    @get:JvmName("expressionSourceValue")
    val expressionSource: String? get() = getExpressionSource()

    /**
     * Held outside the values map, so initialize and applyResets never touch the user's layouts.
     * Only readState and writeState move them.
     */
    private val layouts = EntryList()

    /** The user's own keypad layouts. */
    @get:JvmName("expressionBuilderValue")
    val expressionBuilder: EntryList get() = layouts
    fun getExpressionBuilder(): EntryList = layouts
    /**
     * Each call wraps layouts.entries in a new Items.
     */
    fun buttons(): Items<ButtonState> = Items(layouts.entries)

    /** Constants used last, newest first (the first group of the constants screen). */
    fun getDetailIds(): List<String> = history

    /** Favourite conversions (the first group of the conversions screen). */
    fun getCategories(): List<Pair<String?, String?>>? = expressionList

    /** Page a paged detail item opens on. */
    fun getPreferredPage(): Int = int("preferredPage", 0)

    // Theme values are looked up for the keypad layout kind in use
    fun getDefaultScale(): AngleMode? = getBaseMode()
    /**
     * getDefaultScale, getCalcState and getFontFamily each read the keypad layout kind through
     * getBaseMode.
     */
    fun getCalcState(): AngleMode? = getBaseMode()
    fun getFontFamily(): AngleMode? = getBaseMode()

    /** Key settings of the layout in use. */
    fun getNumberFormat(): SettingsFlags? = SettingsFlags.createButton(getBaseMode(), getExpressionSource(), false)

    /** Key set of the layout in use. */
    fun getDefaultKey(): String? = getExpressionSource()

    /** Name of the theme in use. */
    val expressionText: String get() = string("theme", defaultExpressionText)!!
    val defaultExpressionText: String get() = ""
    /**
     * setThemeName writes through here. The "display" reset section removes the "theme" key, so
     * expressionText then falls back to defaultExpressionText.
     */
    fun updateExpression(name: String) = put("theme", name)
    fun setThemeName(name: String) = updateExpression(name)

    // ---- lists kept with the settings ----

    /** Names of the constants used last. */
    val history: MutableList<String> get() = list("history")
    /**
     * Removing first keeps each name once and moves a repeated name to the front. For example,
     * ["a", "b", "c"] plus "b" gives ["b", "a", "c"]. The list has no size cap.
     */
    fun addToHistory(name: String) {
        history.remove(name)
        history.add(0, name)
    }
    fun indexOfHistory(name: String): Int = history.indexOf(name)
    /**
     * An index outside 0 until size is ignored instead of throwing.
     */
    fun removeHistoryAt(index: Int) {
        if (index >= 0 && index < history.size) history.removeAt(index)
    }
    fun indexOfKey(name: String?): Int = history.indexOf(name)

    /** Pairs of units (from, to) kept as favourite conversions. */
    val expressionList: MutableList<Pair<String?, String?>>? get() = list("conversions")
    /**
     * Inserts at the front without removing an equal pair, so the same conversion can appear
     * twice, unlike names in the history. list() never returns null, so the !! cannot fail here.
     */
    fun addExpressionAt(from: String?, to: String?) {
        expressionList!!.add(0, Pair(from, to))
    }
    /**
     * Pair equality compares both components, so (from, to) and (to, from) are different entries.
     */
    fun indexOfExpression(from: String, to: String): Int = expressionList!!.indexOf(Pair(from, to))
    fun removeExpressionAt(index: Int) {
        // An out-of-range index is ignored.
        if (index >= 0 && index < expressionList!!.size) expressionList!!.removeAt(index)
    }

    /** Choices picked in the choice dialogs, by key. */
    fun saveChoice(flag: Any?) {
        // A null flag is skipped. Otherwise its toString() is appended, with no removal of earlier
        // equal entries.
        if (flag != null) list<String>("choices").add(flag.toString())
    }
    /** Position of [value] among the values marked as liked under [key], or -1. */
    fun indexOfFavorite(key: Any?, value: Any?): Int = list<String>("favorites").indexOf("$key=$value")

    /**
     * Both sets live in the map under "suppressedSuggestions" and "shownHints", so they are saved
     * with the settings and emptied by initialize.
     */
    val unitSet: MutableSet<SuggestionType> get() = set("suppressedSuggestions")
    val features: MutableSet<Feature> get() = set("shownHints")
    fun getFlagSet(): MutableSet<Feature> = features

    // ---- graphs ----

    fun getCenterX(): Double = double("centerX", 0.0)
    fun getCenterY(): Double = double("centerY", 0.0)
    /**
     * Reads the same "centerX" value as getCenterX.
     */
    fun getMinX(): Double = getCenterX()
    /** Moves the centre of the graphs (both graph views call this one method). */
    fun moveTo(x: Double, y: Double) {
        // Writing the polar keys too means labelWidth and minOffset (which read "polarX" and
        // "polarY") always follow the same centre after a move.
        put("centerX", x)
        put("centerY", y)
        put("polarX", x)
        put("polarY", y)
    }
    fun setRange(min: BigDecimal, max: BigDecimal) {
        // Stored as given; nothing here checks that min is below max.
        put("polarMin", min)
        put("polarMax", max)
    }
    fun setRange2(lower: BigDecimal?, upper: BigDecimal?) {
        // A null bound leaves the stored bound unchanged, so setRange2(null, BigDecimal.ONE) moves
        // only the upper bound.
        if (lower != null) put("rectLow", lower)
        if (upper != null) put("rectHigh", upper)
    }
    /**
     * Returns true whatever is stored.
     */
    fun isPanning(): Boolean = true
    /**
     * computeFirstXValue gives the low bound and computeFirstYValue the high bound. Their defaults
     * are -10 and 10.
     */
    fun computeFirstXValue(): BigDecimal? = getValueLow()
    fun computeFirstYValue(): BigDecimal? = getValueHigh()
    fun getValueLow(): BigDecimal = decimal("rectLow", BigDecimal.TEN.negate())
    fun getValueHigh(): BigDecimal = decimal("rectHigh", BigDecimal.TEN)
    @get:JvmName("labelWidthValue")
    val labelWidth: Double get() = double("polarX", 0.0)
    fun getLabelWidth(): Double = labelWidth
    @get:JvmName("minOffsetValue")
    val minOffset: Double get() = double("polarY", 0.0)
    fun getMinOffset(): Double = minOffset
    @get:JvmName("valueMinValue")
    val valueMin: BigDecimal get() = decimal("polarMin", BigDecimal.ZERO)
    fun getValueMin(): BigDecimal = valueMin
    @get:JvmName("valueMaxValue")
    val valueMax: BigDecimal get() = decimal("polarMax", BigDecimal.TEN)
    fun getValueMax(): BigDecimal = valueMax
    /**
     * Reads the "polar" key, which no setter in this class writes.
     */
    fun isBinary(): Boolean = bool("polar", false)
    val labelText: String get() = getLabelText()
    val labelFormat: String get() = getLabelFormat()
    /**
     * Renamed so that the labelText property getter does not clash with this function on the JVM.
     * The same applies to getLabelFormat.
     */
    @JvmName("labelTextString")
    fun getLabelText(): String = string("rangeMin", "")!!
    /**
     * Writes "rangeMin", the key getLabelText reads.
     */
    fun setLabelText(s: String) = put("rangeMin", s)
    @JvmName("labelFormatString")
    fun getLabelFormat(): String = string("rangeMax", "")!!
    /**
     * This String overload writes "rangeMax", which getLabelFormat reads. The Float overload
     * setMinY further down writes a different key, "minY".
     */
    fun setMinY(s: String) = put("rangeMax", s)

    /**
     * Cast directly; null means no gesture kind is stored.
     */
    fun getPrecisionMode(): ButtonKind? = values["surfaceMode"] as ButtonKind?
    fun setPrecisionMode(mode: ButtonKind?) = put("surfaceMode", mode)
    @get:JvmName("precisionModeValue")
    val precisionMode: ButtonKind? get() = getPrecisionMode()
    fun setRotation(f: Float) = put("rotation", f)
    /**
     * Getter names and keys pair like this: getMinRangeX reads "minX", getMaxRangeY reads "maxX",
     * getMaxOffset reads "minY", getNormalRange reads "maxY", getMinY reads "minZ" and
     * getLabelHeight reads "maxZ". Each defaults to -10 or 10.
     */
    fun getMinRangeX(): Float = float("minX", -10f)
    fun setMinX(f: Float) = put("minX", f)
    fun getMaxRangeY(): Float = float("maxX", 10f)
    fun setMaxX(f: Float) = put("maxX", f)
    fun getMaxOffset(): Float = float("minY", -10f)
    fun setMinY(f: Float) = put("minY", f)
    fun getNormalRange(): Float = float("maxY", 10f)
    fun setMaxY(f: Float) = put("maxY", f)
    fun getMinY(): Float = float("minZ", -10f)
    fun setMinZ(f: Float) = put("minZ", f)
    fun getLabelHeight(): Float = float("maxZ", 10f)
    fun setMaxZ(f: Float) = put("maxZ", f)

    /** Size of the camera crop frame; NaN until the user has set one. */
    fun getLabelWidthFloat(): Float = float("cropWidth", Float.NaN)
    /**
     * The default is NaN, so callers must test with isNaN(); a NaN never compares equal to itself.
     */
    fun setLabelWidth(f: Float) = put("cropWidth", f)
    fun getLabelHeightFloat(): Float = float("cropHeight", Float.NaN)
    fun setLabelHeight(f: Float) = put("cropHeight", f)

    // ---- exam mode (LicenseManager, TimeoutScheduler) ----

    /** Start time of the exam mode, or null when it is off. */
    fun getLabelOffset(): Long? = values["examStart"] as Long?
    fun setLabelOffset(time: Long?) = put("examStart", time)
    /**
     * Null means the exam mode is off. The key is in no reset section, so applyResets keeps it.
     */
    @get:JvmName("labelOffsetValue")
    val labelOffset: Long? get() = getLabelOffset()
    /** Length of the exam mode, in hours. */
    fun getLabelIndex(): Int? = values["examLength"] as Int?
    fun setLabelIndex(n: Int?) = put("examLength", n)
    /**
     * Null when no length is stored. As with the start time, no reset section removes it.
     */
    @get:JvmName("labelIndexValue")
    val labelIndex: Int? get() = getLabelIndex()
    /** Language of the exam-mode key set. */
    fun getRoundingMode(): Descriptor? = values["examLanguage"] as Descriptor?
    fun setRoundingMode(language: Descriptor?) = put("examLanguage", language)

    // ---- resetting ----

    /** Sets the options of the named settings pages ([InputValidator.pageKey]) back to their defaults. */
    fun applyResets(sections: List<String>) {
        // A section name missing from SECTIONS is skipped. Removing a key makes its getter return
        // the built-in default. For example, "nBase" puts hexBits back to 16 unless applyDefaults
        // sets it again.
        for (section in sections) {
            SECTIONS[section]?.forEach { values.remove(it) }
        }
        // Runs after every removal, so the edition's own values win over the built-in defaults.
        applyDefaults()
    }

    /**
     * Defaults to true, and no setter here writes it.
     */
    fun isRefreshOnTap(): Boolean = bool("refreshOnTap", true)

    /** Colour mode of the keypad, as the expression renderer asks for it. */
    val angleUnit: ColorMode get() = getColorMode()

    /** Keypad layout kind, as the expression renderer asks for it. */
    val angleMode: AngleMode? get() = getBaseMode()

    /** Numbers the user has saved for the menu. */
    fun savedNumbers(): Items<SavedNumber> = Items(list("savedNumbers"))

    /** A read-only view of a list kept with the settings. */
    class Items<T>(private val items: List<T>) {
        // Keeps the list it is given. savedNumbers passes the live list from the map, so later
        // changes to that list show through.
        fun all(): List<T> = items

        // A bad index throws IndexOutOfBoundsException from List.get.
        fun itemAt(index: Int): T = items[index]
    }

    // ---- edition ----

    /** Everything is open only to the bought full version. */
    fun getMode(): AppMode = if (isPremium()) AppMode.FULL else AppMode.LIMITED

    /**
     * Read from AppState on every call and never stored in the map, so it is neither saved with
     * the state nor reset.
     */
    fun isPremium(): Boolean = AppState.isPremium()

    /**
     * SECTIONS maps each settings page name to the keys applyResets removes for it. A key listed
     * under no page survives every reset.
     */
    companion object {
        // Keys of the values that each settings page shows
        private val SECTIONS: Map<String, List<String>> = mapOf(
            "precision" to listOf("portraitDigits", "landscapeDigits", "portraitExponentDigits", "landscapeExponentDigits",
                "extraDigits", "extraExponentDigits", "primaryLimit", "secondaryLimit", "tertiaryLimit", "autoRound",
                "fullPrecision", "inputDigits", "inputGroupSize", "resultDigits", "resultGroupSize", "displayDigits",
                "displayGroupSize", "entryLimit", "limitEnabled", "limitValue"),
            "formatting" to listOf("decimalSeparator", "groupSeparator", "fractionSeparator", "scientific", "radians", "alt"),
            "expression" to listOf("primaryFormatOption", "secondaryFormatOption", "simplified", "complexMode"),
            "display" to listOf("textScale", "colorMode", "dark", "firstDisplayOption", "secondDisplayOption",
                "thirdDisplayOption", "fourthDisplayOption", "fifthDisplayOption", "sixthDisplayOption", "secondaryStyle", "theme"),
            "buttons" to listOf("feedbackEnabled", "feedbackLevel", "feedbackOption", "formatKind", "firstViewOption",
                "secondViewOption", "firstBooleanOption", "secondBooleanOption", "secondLayout", "secondSf"),
            "nBase" to listOf("hexBits", "hexGroup", "octBits", "octGroup", "binBits", "binGroup", "signed", "baseOption"),
            "keyboard" to listOf("baseMode", "expressionSource", "editable"),
            "other" to listOf("locale", "generalOption", "modeOption", "topDown", "showAllItems", "largeScreen")
        )

        /** The settings model of the running app. */
        @JvmStatic
        fun getInstance(): CalcModePrefs = AppSettings.instance

        /** Longest entry the settings allow, in characters. */
        @JvmStatic
        fun getMaxLength(): Int = AppSettings.instance.getEntryLimit()

        /** Highest limit value the settings allow. */
        @JvmStatic
        fun getMaxValue(): Int = AppSettings.instance.getLimitValue()
    }
}
