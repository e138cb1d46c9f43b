/*
 * Builds the built-in calculator key layouts as KeyFunction entries, and turns their "$"-prefixed
 * title and note references into display text. Each create*Layout method sets the flags on a new
 * KeyFunction, then sets the grid sizes and row tables of its primary screen; the simple
 * scientific layout also sets its secondary screen. A row table is a list of rows, and each row is
 * a list of TextLookup objects built from two PrefKey values, with PrefKey.NONE in a position that
 * has no key. The simple scientific layout takes its rows from PrimaryFunctions and
 * SecondaryFunctions and passes them through extractKeyLabels, while the Casio-like and version10
 * layouts use the hand-written tables in this class as they are. resolveLayoutStrings later
 * rewrites every entry in an EntryList through resolveTitle and resolveDescription.
 */
package android.core

/**
 * Keeps no state of its own, so the methods can be called in any order. Every builder returns new
 * outer and inner lists on each call, so a caller can edit a returned table without changing what
 * later calls return.
 */
class KeyboardLayouts {
    // Built-in layout factory functions

    fun createSimpleScientificLayout(): KeyFunction {
        // The primary and secondary screens are read with !!, so KeyFunction's constructor must
        // supply both, or this method throws NullPointerException before it returns.
        val entry = KeyFunction()
        // The backslash keeps a literal dollar sign in the string, which is the marker
        // resolveTitle looks for. After the first character is dropped, the lookup key is
        // "layout.simpleScientific.title".
        entry.title = "\$layout.simpleScientific.title"
        entry.note = "\$layout.simpleScientific.desc"
        // An empty short label, which getSubtitle returns unchanged as "".
        entry.setShortLabel("")
        entry.setEnabled(true)
        entry.visible = true
        // This is the only built-in layout created with editable false; createCasioLayout and
        // createVersion10Layout both set it to true.
        entry.editable = false

        // Primary screen — portrait
        entry.primary!!.setLandscape(false)
        // Unlike the landscape screens configured in this class, this portrait screen sets showAll
        // to false.
        entry.primary!!.showAll = false
        entry.primary!!.setCompactEnabled(true)
        // Portrait grid of 5 columns by 4 rows, with a compact grid of 3 columns by 5 rows. The
        // landscape screens set 4 columns by 5 rows instead, which is the same pair of numbers
        // swapped.
        entry.primary!!.columnCount = 5
        entry.primary!!.rowCount = 4
        entry.primary!!.compactColumns = 3
        entry.primary!!.compactRows = 5
        val primaries = PrimaryFunctions()
        // The one mode value is given to both the primary and the secondary function builders, so
        // all of their tables are built under the same CalcMode.
        val mode = CalcMode.DEFAULT
        primaries.mode = mode
        // buildPrimaryRows feeds the main layout and buildSecondaryRows feeds the compact layout.
        // Each result is passed through extractKeyLabels, so the screen keeps converted copies of
        // the rows rather than the builders' own lists.
        entry.primary!!.mainLayout = extractKeyLabels(primaries.buildPrimaryRows())
        entry.primary!!.compactLayout = extractKeyLabels(primaries.buildSecondaryRows())

        // Secondary screen — landscape
        entry.secondary!!.setLandscape(true)
        entry.secondary!!.showAll = true
        entry.secondary!!.setCompactEnabled(true)
        // These are the same main and compact grid numbers used by the Casio-like and version10
        // primary screens: 4 by 5 main and 5 by 6 compact.
        entry.secondary!!.columnCount = 4
        entry.secondary!!.rowCount = 5
        entry.secondary!!.compactColumns = 5
        entry.secondary!!.compactRows = 6
        val secondary = SecondaryFunctions()
        secondary.mode = mode
        // The secondary screen gets four tables. The shifted portrait rows go to mainLayout and
        // the unshifted portrait rows to portraitLayout. The landscape builders, both called with
        // false, supply the shifted and unshifted compact tables.
        entry.secondary!!.mainLayout = extractKeyLabels(secondary.portraitRowsShifted())
        entry.secondary!!.portraitLayout = extractKeyLabels(secondary.portraitRows())
        entry.secondary!!.compactLayout = extractKeyLabels(secondary.landscapeRowsShifted(false))
        entry.secondary!!.compactPortraitLayout = extractKeyLabels(secondary.landscapeRows(false))

        return entry
    }

    /**
     * Returns "" when the title is null. A title that starts with "$" is looked up by the rest of
     * the string, and the stored message is returned if StringFormatter has that key. In every
     * other case the raw title comes back unchanged. For example, "$layout.casioLike.title" is
     * looked up as "layout.casioLike.title", and if that key is absent the caller gets the text
     * with its "$" still in place.
     */
    fun resolveTitle(entry: KeyFunction): String {
        val raw = entry.title ?: return ""
        // Only a leading "$" starts a lookup. A dollar sign anywhere else in the title leaves the
        // text as it is.
        if (raw.startsWith("$")) {
            val key = raw.substring(1)
            if (StringFormatter.hasKey(key)) {
                return StringFormatter.getMessage(key)
            }
        }
        return raw
    }

    /**
     * Four rows of five slots, used as the Casio-like layout's portraitLayout. In row four, slot
     * two has NONE as its first key but a real second key, and slot three uses the
     * CASIO_PORTRAIT_4_3 key instead of a CASIO_MAIN one.
     */
    fun buildCasioKeyRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_1_1, none),
                TextLookup(PrefKey.CASIO_MAIN_1_2, none),
                TextLookup(PrefKey.CASIO_MAIN_1_3, none),
                TextLookup(PrefKey.CASIO_MAIN_1_4, none),
                TextLookup(PrefKey.CASIO_MAIN_1_5, PrefKey.CASIO_MAIN_1_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_2_1, PrefKey.CASIO_MAIN_2_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_2, PrefKey.CASIO_MAIN_2_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_3, PrefKey.CASIO_MAIN_2_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_4, PrefKey.CASIO_MAIN_2_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_5, PrefKey.CASIO_MAIN_2_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_3_1, none),
                TextLookup(PrefKey.CASIO_MAIN_3_2, none),
                TextLookup(PrefKey.CASIO_MAIN_3_3, PrefKey.CASIO_MAIN_3_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_4, PrefKey.CASIO_MAIN_3_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_5, PrefKey.CASIO_MAIN_3_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_4_1, PrefKey.CASIO_MAIN_4_1_ALT),
                TextLookup(none, PrefKey.CASIO_MAIN_4_2_ALT),
                TextLookup(PrefKey.CASIO_PORTRAIT_4_3, none),
                TextLookup(PrefKey.CASIO_MAIN_4_4, none),
                TextLookup(PrefKey.CASIO_MAIN_4_5, PrefKey.CASIO_MAIN_4_5_ALT)
            ))
        }
    }

    /**
     * Five rows of six slots, used as the version10 layout's compactLayout. It mixes CASIO_COMPACT
     * and CASIO_MAIN keys, and several slots use an _ALT key, or a second compact key, in the
     * first position. Reordering entries here changes what appears on that compact screen.
     */
    fun buildScientificKeyRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_1_1, PrefKey.CASIO_COMPACT_1_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_2, PrefKey.CASIO_COMPACT_1_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_4, none),
                TextLookup(PrefKey.CASIO_MAIN_1_4, none),
                TextLookup(PrefKey.CASIO_MAIN_1_5, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_2_1, PrefKey.CASIO_COMPACT_2_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_5, PrefKey.CASIO_COMPACT_1_6),
                TextLookup(PrefKey.CASIO_COMPACT_2_3, PrefKey.CASIO_COMPACT_2_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_4, PrefKey.CASIO_COMPACT_2_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_5, PrefKey.CASIO_COMPACT_2_5_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_2_ALT, PrefKey.CASIO_MAIN_3_1_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_4_3, PrefKey.CASIO_COMPACT_4_3_ALT),

                TextLookup(PrefKey.CASIO_COMPACT_4_4, PrefKey.CASIO_COMPACT_4_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_5, PrefKey.CASIO_COMPACT_4_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_6, PrefKey.CASIO_COMPACT_4_6_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_2, PrefKey.CASIO_COMPACT_2_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_4_ALT, PrefKey.CASIO_COMPACT_3_5_ALT)
            ))
            rows.add(mutableListOf(

                TextLookup(PrefKey.CASIO_COMPACT_4_2_ALT, PrefKey.CASIO_COMPACT_4_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_3, PrefKey.CASIO_COMPACT_3_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_2, PrefKey.CASIO_COMPACT_3_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_4, PrefKey.CASIO_COMPACT_3_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_5, PrefKey.VERSION10_COMPACT_4_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_6, PrefKey.CASIO_COMPACT_3_6_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_4_2, PrefKey.CASIO_MAIN_1_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_1, PrefKey.CASIO_COMPACT_3_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_2, PrefKey.CASIO_COMPACT_5_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_1, PrefKey.CASIO_COMPACT_5_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_5, PrefKey.CASIO_COMPACT_5_6),
                TextLookup(PrefKey.CASIO_COMPACT_5_5_ALT, PrefKey.CASIO_COMPACT_5_6_ALT)
            ))
        }
    }

    /**
     * Configures only the primary screen, so the secondary screen stays exactly as the KeyFunction
     * constructor left it.
     */
    fun createCasioLayout(): KeyFunction {
        val entry = KeyFunction()
        entry.title = "\$layout.casioLike.title"
        entry.note = "\$layout.casioLike.desc"
        // The short label is stored as written, angle-bracket prefix included, and getSubtitle
        // returns it without change, so any reading of that prefix happens outside this class.
        entry.setShortLabel("<nar>Casio")
        entry.setEnabled(true)
        entry.visible = true
        entry.editable = true

        // Primary screen — landscape
        entry.primary!!.setLandscape(true)
        entry.primary!!.showAll = true
        entry.primary!!.setCompactEnabled(true)
        // 4 columns by 5 rows for the main grid and 5 by 6 for the compact grid. The tables below
        // have 4 rows of 5 slots and 5 rows of 6 slots, so the counts set here are those table
        // sizes with rows and columns swapped.
        entry.primary!!.columnCount = 4
        entry.primary!!.rowCount = 5
        entry.primary!!.compactColumns = 5
        entry.primary!!.compactRows = 6
        // The four tables are assigned as follows: numeric rows to main, key rows to portrait,
        // function rows to compact, and special rows to compact portrait.
        entry.primary!!.mainLayout = buildCasioNumericRows()
        entry.primary!!.portraitLayout = buildCasioKeyRows()
        entry.primary!!.compactLayout = buildCasioFunctionRows()
        entry.primary!!.compactPortraitLayout = buildCasioSpecialRows()
        return entry
    }

    /**
     * Returns "" in place of a null short label, so callers always get a non-null string.
     */
    fun getSubtitle(entry: KeyFunction): String {
        return entry.getShortLabel() ?: ""
    }

    /**
     * Four rows of five slots, used as the version10 layout's portraitLayout. It differs from
     * buildCasioKeyRows in row one's last two slots, in row three's middle second key and in row
     * four's last three slots; row four's fourth slot has NONE for both keys.
     */
    fun buildVersion10ScientificRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_1_1, none),
                TextLookup(PrefKey.CASIO_MAIN_1_2, none),
                TextLookup(PrefKey.CASIO_MAIN_1_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_5_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_5_4, PrefKey.CASIO_MAIN_3_3_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_2_1, PrefKey.CASIO_MAIN_2_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_2, PrefKey.CASIO_MAIN_2_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_3, PrefKey.CASIO_MAIN_2_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_4, PrefKey.CASIO_MAIN_2_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_5, PrefKey.CASIO_MAIN_2_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_3_1, none),
                TextLookup(PrefKey.CASIO_MAIN_3_2, none),
                TextLookup(PrefKey.CASIO_MAIN_3_3, PrefKey.CASIO_COMPACT_5_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_4, PrefKey.CASIO_MAIN_3_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_5, PrefKey.CASIO_MAIN_3_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_4_1, PrefKey.CASIO_MAIN_4_1_ALT),
                TextLookup(none, PrefKey.CASIO_MAIN_4_2_ALT),
                TextLookup(PrefKey.CASIO_PORTRAIT_4_3, PrefKey.CASIO_MAIN_4_4),
                TextLookup(none, none),
                TextLookup(PrefKey.CASIO_MAIN_4_5, PrefKey.VERSION10_PORTRAIT_4_5_ALT)
            ))
        }
    }

    /**
     * Follows the same rule as resolveTitle, applied to the note. A null note gives "", a "$" note
     * with a known key gives the stored message, and anything else is returned unchanged.
     */
    fun resolveDescription(entry: KeyFunction): String {
        val raw = entry.note ?: return ""
        if (raw.startsWith("$")) {
            val key = raw.substring(1)
            if (StringFormatter.hasKey(key)) {
                return StringFormatter.getMessage(key)
            }
        }
        return raw
    }

    /**
     * Four rows of five slots, used as the version10 layout's mainLayout. Every slot has a real
     * first key, and only the third slot of row one has NONE as its second key.
     */
    fun buildVersion10KeyRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_1_1, PrefKey.CASIO_MAIN_1_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_1_2, PrefKey.CASIO_MAIN_1_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_1_3, PrefKey.NONE),
                TextLookup(PrefKey.CASIO_COMPACT_5_3, PrefKey.CASIO_MAIN_4_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_4, PrefKey.CASIO_MAIN_3_3_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_2_1, PrefKey.CASIO_MAIN_2_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_2, PrefKey.CASIO_MAIN_2_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_3, PrefKey.CASIO_MAIN_2_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_4, PrefKey.CASIO_MAIN_2_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_5, PrefKey.CASIO_MAIN_2_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_3_1, PrefKey.VERSION10_MAIN_3_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_2, PrefKey.VERSION10_MAIN_3_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_3, PrefKey.CASIO_COMPACT_5_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_4, PrefKey.CASIO_MAIN_3_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_5, PrefKey.CASIO_MAIN_3_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_4_1, PrefKey.CASIO_MAIN_4_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_2, PrefKey.CASIO_MAIN_4_2_ALT),
                TextLookup(PrefKey.CASIO_PORTRAIT_4_3, PrefKey.CASIO_MAIN_4_4),
                TextLookup(PrefKey.CASIO_MAIN_4_3, PrefKey.CASIO_MAIN_4_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_5, PrefKey.CASIO_MAIN_4_5_ALT)
            ))
        }
    }

    /**
     * Five rows of six slots, used as the Casio-like layout's compactLayout. Most slots follow the
     * CASIO_COMPACT row and column pattern, but the first slot of row four starts with
     * CASIO_PORTRAIT_4_3.
     */
    fun buildCasioFunctionRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_1_1, PrefKey.CASIO_COMPACT_1_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_2, PrefKey.CASIO_COMPACT_1_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_4, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_5, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_6, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_2_1, PrefKey.CASIO_COMPACT_2_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_2, PrefKey.CASIO_COMPACT_2_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_3, PrefKey.CASIO_COMPACT_2_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_4, PrefKey.CASIO_COMPACT_2_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_5, PrefKey.CASIO_COMPACT_2_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_2_6, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_3_1, PrefKey.CASIO_COMPACT_3_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_2, PrefKey.CASIO_COMPACT_3_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_3, PrefKey.CASIO_COMPACT_3_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_4, PrefKey.CASIO_COMPACT_3_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_5, PrefKey.CASIO_COMPACT_3_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_3_6, PrefKey.CASIO_COMPACT_3_6_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_PORTRAIT_4_3, PrefKey.CASIO_COMPACT_4_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_2, PrefKey.CASIO_COMPACT_4_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_3, PrefKey.CASIO_COMPACT_4_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_4, PrefKey.CASIO_COMPACT_4_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_5, PrefKey.CASIO_COMPACT_4_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_4_6, PrefKey.CASIO_COMPACT_4_6_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_5_1, PrefKey.CASIO_COMPACT_5_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_2, PrefKey.CASIO_COMPACT_5_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_3, PrefKey.CASIO_COMPACT_5_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_4, PrefKey.CASIO_COMPACT_5_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_5, PrefKey.CASIO_COMPACT_5_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_6, PrefKey.CASIO_COMPACT_5_6_ALT)
            ))
        }
    }

    /**
     * Four rows of five slots, used as the Casio-like layout's mainLayout. Every slot takes the
     * CASIO_MAIN key for its own row and column, and only row one, slot four, has NONE as its
     * second key.
     */
    fun buildCasioNumericRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_1_1, PrefKey.CASIO_MAIN_1_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_1_2, PrefKey.CASIO_MAIN_1_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_1_3, PrefKey.CASIO_MAIN_1_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_1_4, PrefKey.NONE),
                TextLookup(PrefKey.CASIO_MAIN_1_5, PrefKey.CASIO_MAIN_1_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_2_1, PrefKey.CASIO_MAIN_2_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_2, PrefKey.CASIO_MAIN_2_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_3, PrefKey.CASIO_MAIN_2_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_4, PrefKey.CASIO_MAIN_2_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_2_5, PrefKey.CASIO_MAIN_2_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_3_1, PrefKey.CASIO_MAIN_3_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_2, PrefKey.CASIO_MAIN_3_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_3, PrefKey.CASIO_MAIN_3_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_4, PrefKey.CASIO_MAIN_3_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_3_5, PrefKey.CASIO_MAIN_3_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_MAIN_4_1, PrefKey.CASIO_MAIN_4_1_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_2, PrefKey.CASIO_MAIN_4_2_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_3, PrefKey.CASIO_MAIN_4_3_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_4, PrefKey.CASIO_MAIN_4_4_ALT),
                TextLookup(PrefKey.CASIO_MAIN_4_5, PrefKey.CASIO_MAIN_4_5_ALT)
            ))
        }
    }

    /**
     * Five rows of six slots, used as the Casio-like layout's compactPortraitLayout. Rows two to
     * four take mostly CASIO_COMPACT_PORTRAIT keys. Row one, slot five, and row three, slot six,
     * have NONE for both keys, and every slot in row four has NONE as its second key.
     */
    fun buildCasioSpecialRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_1_1, PrefKey.CASIO_COMPACT_1_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_2, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_4, none),
                TextLookup(none, none),
                TextLookup(PrefKey.CASIO_COMPACT_2_6, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_1, PrefKey.CASIO_COMPACT_PORTRAIT_2_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_2, PrefKey.CASIO_COMPACT_PORTRAIT_2_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_3, PrefKey.CASIO_COMPACT_PORTRAIT_2_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_4, none),
                TextLookup(PrefKey.CASIO_COMPACT_3_3, PrefKey.CASIO_COMPACT_3_2),
                TextLookup(PrefKey.CASIO_COMPACT_3_4, PrefKey.CASIO_COMPACT_3_4_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_1, PrefKey.CASIO_COMPACT_PORTRAIT_3_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_2, PrefKey.CASIO_COMPACT_PORTRAIT_3_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_3, PrefKey.CASIO_COMPACT_PORTRAIT_3_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_4, PrefKey.CASIO_COMPACT_PORTRAIT_3_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_5, PrefKey.CASIO_COMPACT_PORTRAIT_3_5_ALT),
                TextLookup(none, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_1, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_2, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_4, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_5, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_6, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_5_1, PrefKey.CASIO_COMPACT_5_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_2, PrefKey.CASIO_COMPACT_5_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_3, PrefKey.CASIO_COMPACT_5_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_4, none),
                TextLookup(PrefKey.CASIO_COMPACT_5_5, PrefKey.CASIO_COMPACT_5_5_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_6, PrefKey.CASIO_COMPACT_5_6_ALT)
            ))
        }
    }

    /**
     * Five rows of six slots, used as the version10 layout's compactPortraitLayout. The last two
     * slots of row two and the last slot of row three have NONE for both keys, and row five
     * repeats several keys that buildScientificKeyRows also uses.
     */
    fun buildVersion10FunctionRows(): MutableList<MutableList<TextLookup>> {
        return mutableListOf<MutableList<TextLookup>>().also { rows ->
            val none = PrefKey.NONE
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_1_1, PrefKey.CASIO_COMPACT_1_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_2, PrefKey.CASIO_COMPACT_1_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_1_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_1_4, none),
                TextLookup(PrefKey.CASIO_MAIN_1_4, none),
                TextLookup(PrefKey.CASIO_MAIN_1_5, PrefKey.CASIO_MAIN_1_5_ALT)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_1, PrefKey.CASIO_COMPACT_PORTRAIT_2_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_2, PrefKey.CASIO_COMPACT_PORTRAIT_2_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_3, PrefKey.CASIO_COMPACT_PORTRAIT_2_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_2_4, none),
                TextLookup(none, none),
                TextLookup(none, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_1, PrefKey.CASIO_COMPACT_PORTRAIT_3_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_2, PrefKey.CASIO_COMPACT_PORTRAIT_3_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_3, PrefKey.CASIO_COMPACT_PORTRAIT_3_3_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_4, PrefKey.CASIO_COMPACT_PORTRAIT_3_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_3_5, PrefKey.CASIO_COMPACT_PORTRAIT_3_5_ALT),
                TextLookup(none, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_1, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_2, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_3, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_4, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_5, none),
                TextLookup(PrefKey.CASIO_COMPACT_PORTRAIT_4_6, none)
            ))
            rows.add(mutableListOf(
                TextLookup(PrefKey.CASIO_COMPACT_3_3, PrefKey.CASIO_COMPACT_3_2),
                TextLookup(PrefKey.CASIO_COMPACT_3_4, PrefKey.CASIO_COMPACT_3_4_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_2, PrefKey.CASIO_COMPACT_5_2_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_1, PrefKey.CASIO_COMPACT_5_1_ALT),
                TextLookup(PrefKey.CASIO_COMPACT_5_5, PrefKey.CASIO_COMPACT_5_6),
                TextLookup(PrefKey.CASIO_COMPACT_5_5_ALT, PrefKey.CASIO_COMPACT_5_6_ALT)
            ))
        }
    }

    /**
     * Uses the same grid numbers as createCasioLayout, but with an empty short label and the four
     * version10 tables. Only the primary screen is configured.
     */
    fun createVersion10Layout(): KeyFunction {
        val entry = KeyFunction()
        entry.title = "\$layout.version10.title"
        entry.note = "\$layout.version10.desc"
        entry.setShortLabel("")
        entry.setEnabled(true)
        entry.visible = true
        entry.editable = true

        // Primary screen — landscape
        entry.primary!!.setLandscape(true)
        entry.primary!!.showAll = true
        entry.primary!!.setCompactEnabled(true)
        entry.primary!!.columnCount = 4
        entry.primary!!.rowCount = 5
        entry.primary!!.compactColumns = 5
        entry.primary!!.compactRows = 6
        entry.primary!!.mainLayout = buildVersion10KeyRows()
        entry.primary!!.portraitLayout = buildVersion10ScientificRows()
        entry.primary!!.compactLayout = buildScientificKeyRows()
        entry.primary!!.compactPortraitLayout = buildVersion10FunctionRows()
        return entry
    }

    /**
     * Converts each key of a row layout into its screen data form.
     */
    fun extractKeyLabels(source: List<List<TextLookup>>): MutableList<MutableList<TextLookup>> {
        // Builds a new outer list and a new list for each row, so the result keeps the source's
        // row count, row lengths and order without changing the source lists. An empty source
        // gives an empty result, and an empty row gives an empty row. What each element becomes is
        // decided by TextLookup.toScreenData.
        val result = mutableListOf<MutableList<TextLookup>>()
        for (row in source) {
            val newRow = mutableListOf<TextLookup>()
            for (label in row) {
                newRow.add(label.toScreenData())
            }
            result.add(newRow)
        }
        return result
    }

    /**
     * Substitutes $key message references in entry title and note with resolved text.
     */
    fun resolveLayoutStrings(entryList: EntryList) {
        // Rewrites each entry in place. After this call a null title or note has become "", and a
        // "$" reference whose key was missing keeps its "$", so a later call looks it up again.
        for (entry in entryList.entries) {
            // The title and the note are resolved independently, so a missing key for one does not
            // stop the other from resolving.
            entry.title = resolveTitle(entry)
            entry.note = resolveDescription(entry)
        }
    }

}
