/*
 * Resolves localized strings from three lazily loaded resource bundles, which are picked by key
 * prefix. Each lookup tries a display-format-suffixed key before the plain key, then substitutes
 * indexed arguments. The settings' selected locale drives both bundle loading and the cached
 * unsupported-language check. The object also holds small string, list, time-unit and range
 * helpers, and maps between key codes and labels. It pairs nullable-value writers and readers for
 * object streams that share a presence-flag format. Bundle lookups call loadBundles first, since
 * getBundle dereferences the bundle fields directly.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.ResourceBundle

// Central repository for all localized string lookups.
// Provides a consistent interface for message retrieval with parameter substitution support.

object Messages {
    
    // Cached language check result — set on first call to isLanguageUnsupported()
    @JvmField
    var unsupportedLanguage: Boolean? = null

    /**
     * The three bundles stay null until loadBundles fills them; getBundle uses primary or
     * secondary by key prefix and this one for any other key.
     */
    @JvmField
    var defaultBundle: ResourceBundle? = null
    @JvmField
    var primaryBundle: ResourceBundle? = null
    @JvmField
    var secondaryBundle: ResourceBundle? = null
    /**
     * Language codes that isLanguageUnsupported checks against the current locale's language.
     */
    @JvmField
    val supportedLanguages = arrayOf(
        ArgDecoder.decryptString(""),
        MatchFunctionContext.decryptString("")
    )
    
    /**
     * Removes endIndex - startIndex elements by deleting at startIndex each time, since each
     * removal shifts the rest left; for [a, b, c, d] with 1 and 3, b then c go, leaving [a, d].
     */
    fun removeRange(list: MutableList<*>, startIndex: Int, endIndex: Int) {
        for (i in startIndex until endIndex) list.removeAt(startIndex)
    }

    /**
     * Compares by reference (===), not equals, so an equal but distinct object is not found.
     */
    fun containsIdentity(item: Any?, collection: Set<*>): Boolean {
        if (collection.isEmpty()) {
            return false
        }

        for (existing in collection) {
            if (existing === item) {
                return true
            }
        }

        return false
    }

    fun removeChar(source: String, target: Char): String {
        val sb = StringBuilder(source)

        // Walks backwards so that deleting a character never shifts positions not yet visited;
        // "a.b.c" without '.' gives "abc".
        for (i in source.length - 1 downTo 0) {
            if (sb[i] == target) {
                sb.deleteCharAt(i)
            }
        }

        return sb.toString()
    }

    fun stripTrailingDot(text: String): String {
        var result = text

        // Drops only one trailing dot: "1.." becomes "1.", and empty text is returned as is.
        if (text.length > 0 && text[text.length - 1] == '.') {
            result = text.substring(0, text.length - 1)
        }

        return result
    }

    /**
     * Replaces every occurrence and writes the result back into the same builder, so callers
     * holding it see the change.
     */
    fun replaceChars(sb: StringBuilder, target: Char, replacement: Char) {
        val text = sb.toString().replace(target, replacement)
        sb.setLength(0)
        sb.append(text)
    }

    /**
     * Writes a presence flag, then the value as text only when it is present;
     * readOptionalBigDecimal must read the same sequence, as must each read/write pair below.
     */
    @Throws(IOException::class)
    fun writeOptionalBigDecimal(out: ObjectOutputStream, value: BigDecimal?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeUTF(value.toString())
        }
    }

    @Throws(IOException::class)
    fun writeOptionalBoolean(out: ObjectOutputStream, value: Boolean?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeBoolean(value)
        }
    }

    fun msToDays(milliseconds: Long): Long {
        // Integer division truncates: 172,800,000 ms gives 2, and 86,399,999 ms gives 0.
        return milliseconds / 86400000
    }

    @Throws(IOException::class)
    fun writeOptionalLong(out: ObjectOutputStream, value: Long?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeLong(value)
        }
    }

    fun msToMinutes(milliseconds: Long): Long {
        return milliseconds / 60000
    }

    /**
     * Computed once from currentLocale and cached in unsupportedLanguage; a later change of the
     * selected locale is not seen unless the field is reset to null.
     */
    fun isLanguageUnsupported(): Boolean {
        if (unsupportedLanguage == null) {
            val localeLanguage = currentLocale().language
            unsupportedLanguage = !supportedLanguages.contains(localeLanguage)
        }
        return unsupportedLanguage!!
    }

    fun msToSeconds(milliseconds: Long): Long {
        return milliseconds / 1000
    }

    /**
     * Rejects empty text and text that starts with a digit, an ASCII hyphen-minus or the Unicode
     * minus sign U+2212.
     */
    fun isValidName(text: String): Boolean {
        return text.length > 0 &&
                !Character.isDigit(text[0]) &&
                text[0] != '-' &&
                text[0] != '\u2212'
    }

    /**
     * True when a supported locale has the device's language and either no country or the same
     * country; a null device locale gives false.
     */
    fun isSupportedLocale(): Boolean {
        val currentLocale = DeviceLocale.systemLocale() ?: return false
        for (locale in ConstantDescriptor.supportedLocales()) {
            if (locale.language == currentLocale.language) {
                if (locale.country == "" || locale.country == currentLocale.country) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * False when the pattern would run past the end of text; otherwise it compares the substring
     * starting at offset exactly.
     */
    fun regionMatches(text: String, offset: Int, pattern: String): Boolean {
        var end = offset + pattern.length
        if (text.length < end) {
            return false
        }
        var part = text.substring(offset, end)
        return part == pattern
    }

    @Throws(IOException::class)
    fun writeOptionalInt(out: ObjectOutputStream, value: Int?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeInt(value)
        }
    }

    /**
     * Loads the bundles first because getBundle dereferences them; it accepts either the
     * format-suffixed or the plain key, matching getMessage's lookup order.
     */
    fun hasKey(key: String): Boolean {
        Messages.loadBundles()
        val bundle = Messages.getBundle(key)
        if (bundle.containsKey(Messages.withSuffix(key))) {
            return true
        }
        return bundle.containsKey(key)
    }

    /**
     * The prefix checks run in order, so a key matching the first prefix goes to primaryBundle
     * even if it also matches the second; it throws NullPointerException if loadBundles has not
     * run.
     */
    fun getBundle(key: String): ResourceBundle {
        if (key.startsWith("")) {
            return primaryBundle!!
        }

        if (key.startsWith("")) {
            return secondaryBundle!!
        }

        return defaultBundle!!
    }

    /**
     * In any format other than DEFAULT, the descriptor's category is appended after the suffix
     * text.
     */
    fun withSuffix(key: String): String {
        val descriptor = ConstantDescriptor

        if (descriptor.format == ScreenMode.DEFAULT) {
            return key + ""
        }

        return key + "" + descriptor.category
    }

    @Throws(IOException::class)
    fun readOptionalString(input: ObjectInputStream): String? {
        // Mirrors writeOptionalString: the presence flag decides whether a UTF string follows.
        return if (input.readBoolean()) input.readUTF() else null
    }

    fun mapRange(
        value: Float,
        sourceMin: Float,
        sourceMax: Float,
        targetMin: Float,
        targetMax: Float
    ): Float {
        // Linear interpolation: 5 in [0, 10] maps to 150 in [100, 200]; equal source bounds divide
        // by zero, giving infinity or NaN.
        return (value - sourceMin) / (sourceMax - sourceMin) * (targetMax - targetMin) + targetMin
    }

    /**
     * Replaces only the first token found, checked in the order shown, and returns at once; the
     * first token uses the settings' decimal char, and the others use a message whose key
     * resolveAlias picks.
     */
    fun replaceTokens(text: String): String {
        if (text.contains("")) {
            return text.replace("", AppSettings.current.getDecimalChar().toString())
        }

        if (text.contains("")) {
            return text.replace("", getMessage(resolveAlias("")))
        }

        if (text.contains("")) {
            return text.replace("", getMessage(resolveAlias("")))
        }

        if (text.contains("")) {
            return text.replace("", getMessage(resolveAlias("")))
        }

        return text
    }

    fun warmUp() {
    }

    /**
     * Returns min for values below it and max for values above it; NaN passes through unchanged
     * because both comparisons are false.
     */
    fun clamp(value: Double, min: Double, max: Double): Double {
        if (value < min) {
            return min
        }

        if (value > max) {
            return max
        }

        return value
    }

    /**
     * Each bundle loads once and fields already set are kept, so a locale change needs them
     * cleared to null first.
     */
    fun loadBundles() {
        if (defaultBundle == null) {
            defaultBundle = loadBundle(ArgDecoder.decryptString(""))
        }
        if (primaryBundle == null) {
            primaryBundle = loadBundle(MatchFunctionContext.decryptString(""))
        }
        if (secondaryBundle == null) {
            secondaryBundle = loadBundle(ArgDecoder.decryptString(""))
        }
    }

    /**
     * Null and empty text give false; Character.isDigit also accepts non-ASCII Unicode digits.
     */
    fun isAllDigits(text: String?): Boolean {
        if (text == null) {
            return false
        }
        val length = text.length
        if (length == 0) {
            return false
        }
        for (i in 0 until length) {
            if (!Character.isDigit(text[i])) {
                return false
            }
        }
        return true
    }

    // ASCII letters and digits only, at least four long; four-letter tags may not contain 'I' or 'i'.
    fun isAlphanumericTag(text: String): Boolean {
        for (i in 0 until text.length) {
            val ch = text[i]
            // '[' follows 'Z', '{' follows 'z' and ':' follows '9', so each pair bounds an ASCII
            // range; "AB12" passes here, while "AB-1" fails.
            if ((ch < 'A' || ch >= '[') && (ch < 'a' || ch >= '{') && (ch < '0' || ch >= ':')) {
                return false
            }
        }
        // "AI12" fails this check, while "AB1" passes both loops but fails the length test below.
        if (text.length == 4) {
            for (i in 0 until text.length) {
                val ch = text[i]
                if (ch == 'I' || ch == 'i') {
                    return false
                }
            }
        }
        return text.length >= 4
    }

    // Multiplies the count by the factor's size; -1 for no or an unknown factor.
    fun scaledCount(factor: ScaleFactor?, count: Int): Int {
        return when (factor) {
            ScaleFactor.SINGLE -> count
            ScaleFactor.TRIPLE -> count * 3
            ScaleFactor.QUADRUPLE -> count * 4
            else -> -1
        }
    }

    @Throws(IOException::class)
    fun readOptionalBoolean(input: ObjectInputStream): Boolean? {
        return if (input.readBoolean()) input.readBoolean() else null
    }

    @Throws(IOException::class)
    fun readOptionalInt(input: ObjectInputStream): Int? {
        return if (input.readBoolean()) input.readInt() else null
    }

    fun codeForLabel(label: String): Int? {
        // Linear scan over the KeyCode values; with duplicate labels the first entry wins, and an
        // unknown label gives null.
        for (entry in KeyCode.values()) {
            if (entry.label() == label) {
                return entry.code()
            }
        }
        return null
    }

    @Throws(IOException::class)
    fun readOptionalLong(input: ObjectInputStream): Long? {
        return if (input.readBoolean()) input.readLong() else null
    }

    fun repeatChar(ch: Char, count: Int): String {
        val builder = StringBuilder()
        var i = 0
        // A count of zero or less yields an empty string.
        while (i < count) {
            i++
            builder.append(ch)
        }
        return builder.toString()
    }

    /**
     * Reverse of codeForLabel; the first entry with a matching code wins.
     */
    fun labelForCode(code: Int): String? {
        for (entry in KeyCode.values()) {
            if (entry.code() == code) {
                return entry.label()
            }
        }
        return null
    }

    // Builds the display label of a value type: the given text, a button's name, or a localized message.
    fun typeLabel(type: ValueType, text: String?, useShort: Boolean, useLong: Boolean, wrap: Boolean): String {
        val textType = ValueType.TEXT
        var label = ""
        if (type == textType) {
            if (text != null) {
                label = "" + text
            }
        } else if (type == ValueType.BUTTON) {
            // Uses the title of the first button whose key or short label equals text; with no
            // match the label stays empty.
            for (state in AppSettings.current.buttons().all() as List<ButtonState>) {
                if (ButtonKeys.keyOf(state) != text && state.getShortLabel() != text) {
                    continue
                }
                val name = state.getTitle()
                label = "" + (name ?: "")
                break
            }
        } else {
            // Other types resolve a key for the current display mode; useLong takes precedence
            // over useShort, and if the chosen variant key is missing, or neither flag is set, the
            // plain key's message is used.
            val key = type.messageKey(AppSettings.current.displayMode())
            var found = true
            if (useLong) {
                val variantKey = key + ""
                if (hasKey(variantKey)) {
                    label = "" + getMessage(variantKey)
                } else {
                    found = false
                }
            } else if (useShort) {
                val variantKey = key + ""
                if (hasKey(variantKey)) {
                    label = "" + getMessage(variantKey)
                } else {
                    found = false
                }
            } else {
                found = false
            }
            if (!found) {
                label = label + getMessage(key)
            }
        }
        // Wrapping applies only when wrap is set and the label passes isAlphanumericTag.
        return "" + (if (wrap && isAlphanumericTag(label)) "" + label else label)
    }

    /**
     * Checks containsKey first because ResourceBundle.getString throws MissingResourceException
     * for absent keys, so callers get null instead; loadBundles must have run.
     */
    fun findString(key: String): String? {
        val bundle = getBundle(key)
        if (!bundle.containsKey(key)) {
            return null
        }
        return bundle.getString(key)
    }

    // Looks up the suffixed key first, then the plain key; falls back to the key itself.
    fun getMessage(key: String, vararg args: Any?): String {
        loadBundles()
        var message = findString(withSuffix(key))
        if (message == null) {
            message = findString(key)
        }
        if (message == null) {
            // Returning the key itself makes a missing translation visible instead of failing.
            return key
        }
        // Each argument replaces every occurrence of its index marker, and null arguments use a
        // decoded default text.
        for (i in args.indices) {
            val arg = args[i]
            val value = if (arg != null) arg.toString() else ArgDecoder.decryptString("")
            message = message!!.replace("" + i, value)
        }
        return message!!
    }

    // The same lookup under the names that callers of StringFormatter use.
    fun format(key: String, vararg args: Any?): String = getMessage(key, *args)

    fun resolveLabel(type: ValueType, text: String?, useShort: Boolean, useLong: Boolean, wrap: Boolean): String =
        typeLabel(type, text, useShort, useLong, wrap)

    fun isNumeric(text: String?): Boolean = isAllDigits(text)

    fun codeForName(name: String): Int? = codeForLabel(name)

    fun nameForCode(code: Int): String? = labelForCode(code)

    /**
     * Appends filler until the list reaches size; a longer list is left untouched, never
     * truncated.
     */
    fun <T> padList(list: MutableList<T>, size: Int, filler: T) {
        while (list.size < size) {
            list.add(filler)
        }
    }

    /**
     * Lets Java callers reach the singleton as a field or through getInstance.
     */
    @JvmField
    val instance: Messages = this

    fun getInstance(): Messages = this

    @Throws(IOException::class)
    fun readOptionalBigDecimal(input: ObjectInputStream): BigDecimal? {
        // BigDecimal(String) parses the toString form that writeOptionalBigDecimal wrote,
        // including exponent notation.
        if (input.readBoolean()) {
            val text = input.readUTF()
            return BigDecimal(text)
        }
        return null
    }

    /**
     * Parses with the same pattern and English locale that writeOptionalDate formats with; text
     * that does not match throws ParseException.
     */
    @Throws(IOException::class, ParseException::class)
    fun readOptionalDate(input: ObjectInputStream): Date? {
        if (input.readBoolean()) {
            val text = input.readUTF()
            return SimpleDateFormat("", Locale.ENGLISH).parse(text)
        }
        return null
    }

    /**
     * Uses the locale selected in settings, otherwise the JVM default.
     */
    fun currentLocale(): Locale {
        var locale = AppSettings.current.selectedLocale()
        if (locale == null) {
            locale = Locale.getDefault()
        }
        return locale!!
    }

    /**
     * When the selected language equals the value MatchFunctionContext decodes, the root locale is
     * passed so the base bundle is used; with no selection, ResourceBundle falls back to the JVM
     * default locale.
     */
    fun loadBundle(baseName: String): ResourceBundle {
        val locale = AppSettings.current.selectedLocale()
        if (locale != null) {
            return ResourceBundle.getBundle(
                baseName,
                if (locale.language == MatchFunctionContext.decryptString("")) Locale("", "") else locale
            )
        }
        return ResourceBundle.getBundle(baseName)
    }

    @Throws(IOException::class)
    fun writeOptionalString(out: ObjectOutputStream, value: String?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeUTF(value)
        }
    }

    @Throws(IOException::class)
    fun writeOptionalDate(out: ObjectOutputStream, value: Date?) {
        out.writeBoolean(value != null)

        if (value != null) {
            out.writeUTF(SimpleDateFormat("", Locale.ENGLISH).format(value))
        }
    }

    /**
     * Same as padList without a type parameter; a counter stands in for list.size, so the size is
     * read only once.
     */
    fun padTo(list: MutableList<Any?>, size: Int, filler: Any?) {
        var current = list.size
        while (current < size) {
            current++
            list.add(filler)
        }
    }

    /**
     * Same matching rule as isSupportedLocale, applied to the extra locales list.
     */
    fun isExtraLocale(): Boolean {
        val currentLocale = DeviceLocale.systemLocale() ?: return false
        for (locale in ConstantDescriptor.extraLocales()) {
            if (locale.language == currentLocale.language) {
                if (locale.country == "" || locale.country == currentLocale.country) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Three alias keys each map to one of two texts, chosen by the session's input mode, alternate
     * labels or short labels; any other key is returned unchanged.
     */
    fun resolveAlias(key: String): String {
        val settings = AppSettings.current
        val session = SessionState.current()
        return when (key) {
            "" -> {
                // session!! is evaluated only in this branch, so a missing current session throws
                // only for this alias.
                if (session!!.getInputMode() != InputMode.STANDARD) {
                    MatchFunctionContext.decryptString("")
                } else {
                    ArgDecoder.decryptString("")
                }
            }
            "" -> {
                if (settings.isAlternateLabels()) {
                    MatchFunctionContext.decryptString("")
                } else {
                    ArgDecoder.decryptString("")
                }
            }
            "" -> {
                if (settings.isShortLabels()) {
                    MatchFunctionContext.decryptString("")
                } else {
                    ArgDecoder.decryptString("")
                }
            }
            else -> key
        }
    }

}
