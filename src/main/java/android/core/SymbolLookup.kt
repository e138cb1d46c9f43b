/*
 * Resolves a typed symbol to a Flag entry. findSymbol scans Flag.entries, matching the lowercased
 * input against tags in radical-index mode, or the unchanged input against values otherwise. It
 * then falls back to IDENTIFIER for names known to the session options or to FunctionRegistry.
 * findSymbolWithDefaults wraps findSymbol, maps tag forms to plain forms outside radical-index
 * mode, and adds a further IDENTIFIER fallback.
 */
package android.core

import java.util.Locale

object SymbolLookup {

    @JvmField
    val instance: SymbolLookup = this

    @JvmStatic
    fun getInstance(): SymbolLookup = this

    fun findSymbol(symbol: String?, isRadicalIndex: Boolean): Flag? {
        var normalized: String?
        if (symbol != "" && symbol != SymbolCodec.unscramble("")) {
            normalized = symbol!!.lowercase(Locale.ROOT)
        } else {
            normalized = symbol
        }
        for (s in Flag.entries) {
            if (isRadicalIndex) {
                val tags = s.getTags()
                // Tag matching uses the normalized text; a tag may be a single String or an array
                // of Strings.
                if ((tags is String && normalized == tags) || (tags is Array<*> && normalized in tags)) {
                    return s
                }
            } else {
                // Value matching uses the original, unlowercased symbol through matchesName,
                // against either one String or each element of an array.
                if (s.getValue() != null) {
                    if (s.getValue() !is String) {
                        for (cand in s.getValue() as Array<*>) {
                            if (matchesName(symbol!!, cand as String)) {
                                return s
                            }
                        }
                    } else if (matchesName(symbol!!, s.getValue() as String)) {
                        return s
                    }
                }
            }
        }
        // Reached only when no entry matched; both fallbacks report the symbol as IDENTIFIER.
        val parser: SessionController? = SessionController.getInstance()
        if (parser!!.getModelState()!!.options.lookup(symbol!!) != null) {
            return Flag.IDENTIFIER
        }
        if (FunctionRegistry.isKnown(symbol)) {
            return Flag.IDENTIFIER
        }
        return null
    }

    fun findSymbolWithDefaults(symbol: String, isRadicalIndex: Boolean, includeKnownFunc: Boolean): Flag? {
        var s: Flag? = findSymbol(symbol, isRadicalIndex)
        // Outside radical-index mode, each TAG form maps to its PLAIN counterpart, and TAG_ONLY
        // yields no result.
        if (!isRadicalIndex) {
            if (s === Flag.TAG_FORM) {
                s = Flag.PLAIN_FORM
            } else if (s === Flag.TAG_ALT_FORM) {
                s = Flag.PLAIN_ALT_FORM
            } else if (s === Flag.TAG_EXTRA_FORM) {
                s = Flag.PLAIN_EXTRA_FORM
            } else if (s === Flag.TAG_ONLY) {
                return null
            }
        }
        // A symbol that is still unresolved becomes IDENTIFIER when it is a known option name or
        // includeKnownFunc is set, and Calculator.rank also returns -1 for it.
        if (s == null && (isKnownName(symbol) || includeKnownFunc)) {
            if (Calculator.rank(symbol, false, !isRadicalIndex) == -1) {
                s = Flag.IDENTIFIER
            }
        }
        return s
    }

    /**
     * radical selects the base: 'b' accepts 0 and 1, 'o' accepts digits except 8 and 9, 'x'
     * accepts digits plus uppercase A to F (codes 65 to 70), and any other char accepts decimal
     * digits. isDigit accepts any Unicode decimal digit, while lowercase hex letters fail, so
     * ('f', 'x') gives false.
     */
    fun isDigitForBase(c: Char, radical: Char): Boolean {
        when (radical) {
            'b' -> return c == '0' || c == '1'
            'o' -> return c.isDigit() && c != '8' && c != '9'
            'x' -> {
                if (c.isDigit()) return true
                return c.code >= 65 && c.code <= 70
            }

            else -> return c.isDigit()
        }
    }

    fun isKnownName(name: String?): Boolean {
        val parser: SessionController? = SessionController.getInstance()
        return parser!!.getModelState()!!.options.lookup(name!!) != null
    }

    /**
     * Drops one trailing '(' from candidate before an exact, case-sensitive comparison, so symbol
     * sin matches candidate sin( but not Sin.
     */
    fun matchesName(symbol: String, candidate: String): Boolean {
        var candidate: String = candidate
        if (candidate.length > 0 && candidate.get(candidate.length - 1) == '(') {
            candidate = candidate.substring(0, candidate.length - 1)
        }
        if (candidate == symbol) {
            return true
        }
        return false
    }
}
