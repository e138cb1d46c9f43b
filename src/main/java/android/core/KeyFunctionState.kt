/*
 * Holds a keypad arrangement as four grids of TextLookup entries, plus row and column counts and
 * the landscape, compactEnabled and showAll flags. There is a main set and a compact set, and each
 * set has a second grid that serves the non-portrait case when landscape is on. getMainLayoutFor
 * and getLayoutFor pick a grid by those flags, while layoutFor uses only its arguments. writeState
 * and readState share one field order: seven scalars, then the main, compact, portrait and compact
 * portrait grids. findKey asserts that its grids are non-null and indexes into them directly, and
 * fillLayouts is what recreates null grids and pads them to size.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class KeyFunctionState {
    /**
     * The accessors are renamed on the JVM because the class also declares explicit get, set and
     * is methods under the default accessor names, and the signatures would otherwise clash.
     */
    @get:JvmName("mainLayoutField") @set:JvmName("mainLayoutFieldSet") var mainLayout: MutableList<MutableList<TextLookup>>? = null
    @get:JvmName("landscapeField") @set:JvmName("landscapeFieldSet") var landscape = false
    @get:JvmName("compactEnabledField") @set:JvmName("compactEnabledFieldSet") var compactEnabled = false
    @get:JvmName("compactPortraitLayoutField") @set:JvmName("compactPortraitLayoutFieldSet") var compactPortraitLayout: MutableList<MutableList<TextLookup>>? = null
    @get:JvmName("compactLayoutField") @set:JvmName("compactLayoutFieldSet") var compactLayout: MutableList<MutableList<TextLookup>>? = null
    @get:JvmName("compactColumnsField") @set:JvmName("compactColumnsFieldSet") var compactColumns = 0
    @get:JvmName("columnCountField") @set:JvmName("columnCountFieldSet") var columnCount = 0
    @get:JvmName("compactRowsField") @set:JvmName("compactRowsFieldSet") var compactRows = 0
    @get:JvmName("portraitLayoutField") @set:JvmName("portraitLayoutFieldSet") var portraitLayout: MutableList<MutableList<TextLookup>>? = null
    @get:JvmName("showAllField") @set:JvmName("showAllFieldSet") var showAll = false
    @get:JvmName("rowCountField") @set:JvmName("rowCountFieldSet") var rowCount = 0

    /**
     * Every instance starts with empty grids and default counts (4 columns and 5 rows for the main
     * set, 5 and 6 for the compact one), even one that copy or readState is about to overwrite.
     */
    init {
        resetDefaults()
    }

    val rows: Int
        get() = rowCount

    /**
     * The flag chooses a set, not an orientation: true gives rowCount and false gives compactRows.
     */
    fun getCount(portrait: Boolean): Int {
        return if (portrait) rowCount else compactRows
    }

    fun getPortraitLayout(): MutableList<MutableList<TextLookup>>? {
        return portraitLayout
    }

    /**
     * Returns mainLayout unless portrait is false and landscape is on, in which case it returns
     * portraitLayout. With landscape off, both orientations share mainLayout.
     */
    fun getMainLayoutFor(portrait: Boolean): MutableList<MutableList<TextLookup>>? {
        if (!portrait && !landscape) return mainLayout
        return if (portrait) mainLayout else portraitLayout
    }

    fun resetDefaults() {
        compactEnabled = true
        showAll = true
        mainLayout = ArrayList()
        portraitLayout = ArrayList()
        compactLayout = ArrayList()
        compactPortraitLayout = ArrayList()
        columnCount = 4
        rowCount = 5
        compactColumns = 5
        compactRows = 6
    }

    fun setRowCount(count: Int) {
        rowCount = count
    }

    fun setCompactPortraitLayout(layout: MutableList<MutableList<TextLookup>>?) {
        compactPortraitLayout = layout
    }

    fun setLandscape(value: Boolean) {
        landscape = value
    }

    fun isCompactEnabled(): Boolean {
        return compactEnabled
    }

    fun getCompactColumns(): Int {
        return compactColumns
    }

    fun setPortraitLayout(layout: MutableList<MutableList<TextLookup>>?) {
        portraitLayout = layout
    }

    fun setCompactColumns(columns: Int) {
        compactColumns = columns
    }

    fun getCompactLayout(): MutableList<MutableList<TextLookup>>? {
        return compactLayout
    }

    fun isShowAll(): Boolean {
        return showAll
    }

    fun getColumnCount(): Int {
        return columnCount
    }

    /**
     * Builds new outer and row lists and takes each entry through TextLookup.copy, so the copy
     * shares no row lists with the source; null stays null.
     */
    fun copyLayout(layout: MutableList<MutableList<TextLookup>>?): MutableList<MutableList<TextLookup>>? {
        if (layout == null) return layout
        val copy = ArrayList<MutableList<TextLookup>>()
        for (row in layout) {
            val newRow = ArrayList<TextLookup>()
            for (item in row) {
                newRow.add(item.copy())
            }
            copy.add(newRow)
        }
        return copy
    }

    /**
     * Widens each row to maxCols with blank entries, then appends blank rows until there are
     * maxRows; it never trims anything. For example, 2 rows of 3 with maxRows 4 and maxCols 5
     * gives each row 2 blanks and adds 2 rows of 5.
     */
    fun padLayout(layout: MutableList<MutableList<TextLookup>>?, maxRows: Int, maxCols: Int) {
        layout!!
        for (i in layout.indices) {
            val row = layout[i]
            val size = row.size
            for (j in size until maxCols) {
                row.add(TextLookup())
            }
        }
        for (k in layout.size until maxRows) {
            val newRow = ArrayList<TextLookup>()
            for (m in 0 until maxCols) {
                newRow.add(TextLookup())
            }
            layout.add(newRow)
        }
    }

    /**
     * A row count of 0 yields null rather than an empty list. This mirrors writeLayout, which
     * writes 0 for both null and empty grids.
     */
    fun readLayout(stream: ObjectInputStream, errors: ErrorStrings?): MutableList<MutableList<TextLookup>>? {
        val count = stream.readInt()
        if (count == 0) return null
        val layout = ArrayList<MutableList<TextLookup>>()
        for (i in 0 until count) {
            val row = ArrayList<TextLookup>()
            layout.add(row)
            val rowCount = stream.readInt()
            for (j in 0 until rowCount) {
                val entry = TextLookup()
                entry.readFrom(stream, errors)
                row.add(entry)
            }
        }
        return layout
    }

    /**
     * This order is the stream format, and readState must read the fields in exactly this order.
     */
    fun writeState(stream: ObjectOutputStream) {
        stream.writeInt(columnCount)
        stream.writeInt(rowCount)
        stream.writeBoolean(compactEnabled)
        stream.writeInt(compactColumns)
        stream.writeInt(compactRows)
        stream.writeBoolean(showAll)
        stream.writeBoolean(landscape)
        writeLayout(stream, mainLayout)
        writeLayout(stream, compactLayout)
        writeLayout(stream, portraitLayout)
        writeLayout(stream, compactPortraitLayout)
    }

    /**
     * Each row records its own length, so rows of different lengths round-trip unchanged.
     */
    fun writeLayout(stream: ObjectOutputStream, layout: MutableList<MutableList<TextLookup>>?) {
        val size = layout?.size ?: 0
        stream.writeInt(size)
        if (size != 0) {
            for (row in layout!!) {
                stream.writeInt(row.size)
                for (item in row) {
                    item.writeTo(stream)
                }
            }
        }
    }

    /**
     * Does the same for columns: true gives columnCount and false gives compactColumns.
     */
    fun getCountFor(portrait: Boolean): Int {
        return if (portrait) columnCount else compactColumns
    }

    /**
     * Ignores landscape and compactEnabled: main picks the set, and portrait picks that set's
     * first grid when true and its second grid when false.
     */
    fun layoutFor(main: Boolean, portrait: Boolean): MutableList<MutableList<TextLookup>>? {
        return if (main) {
            if (portrait) mainLayout else portraitLayout
        } else {
            if (portrait) compactLayout else compactPortraitLayout
        }
    }

    // Returns 1 when the key is a primary entry, 2 when it is a secondary one (only if showAll), else 0.
    fun findKeyIn(key: PrefKey, layout: MutableList<MutableList<TextLookup>>, rows: Int, columns: Int): Int {
        val checkBoth = showAll
        var rowIndex = 0
        // Scans row by row. Within an entry the source is tested before the target, so an entry
        // that holds the key on both sides yields 1.
        while (rowIndex < rows) {
            var colIndex = 0
            while (colIndex < columns) {
                // rows and columns must not exceed the grid's list sizes, or indexing throws.
                val entry = layout[rowIndex][colIndex]
                if (entry.source == key) return 1
                if (checkBoth && entry.target == key) return 2
                colIndex++
            }
            rowIndex++
        }
        return 0
    }

    /**
     * Searches the compact grid first when the compact set is enabled, so a key present in both
     * sets reports the compact result. Both searches pass the same extents that fillLayouts pads
     * with; by default these are 5 as the row limit and 6 as the column limit for the compact
     * grid.
     */
    fun findKey(key: PrefKey, portrait: Boolean): Int {
        if (compactEnabled) {
            val layout = getLayoutFor(portrait)
            val result = findKeyIn(key, layout!!, compactColumns, compactRows)
            if (result != 0) return result
        }
        val layout = getMainLayoutFor(portrait)
        return findKeyIn(key, layout!!, columnCount, rowCount)
    }

    /**
     * Returns null whenever the compact set is off. Otherwise it makes the same choice as
     * getMainLayoutFor, with compactPortraitLayout serving the non-portrait case when landscape is
     * on.
     */
    fun getLayoutFor(portrait: Boolean): MutableList<MutableList<TextLookup>>? {
        if (!compactEnabled) return null
        if (!portrait && !landscape) return compactLayout
        return if (portrait) compactLayout else compactPortraitLayout
    }

    fun getMainLayout(): MutableList<MutableList<TextLookup>>? {
        return mainLayout
    }

    fun copy(): KeyFunctionState {
        val copy = KeyFunctionState()
        copy.columnCount = columnCount
        copy.rowCount = rowCount
        copy.compactEnabled = compactEnabled
        copy.compactColumns = compactColumns
        copy.compactRows = compactRows
        copy.showAll = showAll
        copy.landscape = landscape
        copy.mainLayout = copyLayout(mainLayout)
        copy.compactLayout = copyLayout(compactLayout)
        copy.portraitLayout = copyLayout(portraitLayout)
        copy.compactPortraitLayout = copyLayout(compactPortraitLayout)
        return copy
    }

    /**
     * Creates any null grid and pads it: the main pair with (columnCount, rowCount) and the
     * compact pair with (compactColumns, compactRows). With the defaults, each main grid becomes 4
     * lists of 5 entries.
     */
    fun fillLayouts() {
        if (mainLayout == null) {
            mainLayout = ArrayList()
        }
        padLayout(mainLayout, columnCount, rowCount)
        if (portraitLayout == null) {
            portraitLayout = ArrayList()
        }
        padLayout(portraitLayout, columnCount, rowCount)
        if (compactLayout == null) {
            compactLayout = ArrayList()
        }
        padLayout(compactLayout, compactColumns, compactRows)
        if (compactPortraitLayout == null) {
            compactPortraitLayout = ArrayList()
        }
        padLayout(compactPortraitLayout, compactColumns, compactRows)
    }

    fun setCompactRows(rows: Int) {
        compactRows = rows
    }

    /**
     * A grid stored with no rows comes back null here.
     */
    fun readState(stream: ObjectInputStream, errors: ErrorStrings?) {
        columnCount = stream.readInt()
        rowCount = stream.readInt()
        compactEnabled = stream.readBoolean()
        compactColumns = stream.readInt()
        compactRows = stream.readInt()
        showAll = stream.readBoolean()
        landscape = stream.readBoolean()
        mainLayout = readLayout(stream, errors)
        compactLayout = readLayout(stream, errors)
        portraitLayout = readLayout(stream, errors)
        compactPortraitLayout = readLayout(stream, errors)
    }

    fun setCompactLayout(layout: MutableList<MutableList<TextLookup>>?) {
        compactLayout = layout
    }

    fun setShowAll(value: Boolean) {
        showAll = value
    }

    fun isLandscape(): Boolean {
        return landscape
    }

    /**
     * A single source or target that is neither null nor PrefKey.bA makes the grid non-blank.
     */
    fun isBlank(layout: MutableList<MutableList<TextLookup>>?): Boolean {
        if (layout == null) return true
        for (row in layout) {
            for (entry in row) {
                val source = entry.source
                if (source != null && source != PrefKey.bA) return false
                val target = entry.target
                if (target != null && target != PrefKey.bA) return false
            }
        }
        return true
    }

    /**
     * Checks only the targets in the first row of this orientation's compact grid. It returns true
     * as soon as one of them yields ids from parseIds under the current AppSettings. A disabled
     * compact set, a null grid or a grid with no rows gives false.
     */
    fun hasShiftKey(portrait: Boolean): Boolean {
        val layout = getLayoutFor(portrait) ?: return false
        for (entry in layout.firstOrNull() ?: return false) {
            val target = entry.target
            if (target != null && target != PrefKey.bA) {
                if (target.parseIds(AppSettings.current()).isNotEmpty()) return true
            }
        }
        return false
    }

    fun getCompactRowsCount(): Int {
        return compactRows
    }

    fun setMainLayout(layout: MutableList<MutableList<TextLookup>>?) {
        mainLayout = layout
    }

    fun setCompactEnabled(value: Boolean) {
        compactEnabled = value
    }

    fun setColumnCount(count: Int) {
        columnCount = count
    }

    fun getCompactPortraitLayout(): MutableList<MutableList<TextLookup>>? {
        return compactPortraitLayout
    }

    /**
     * With landscape off, both calls inspect compactLayout.
     */
    fun hasShift(): Boolean {
        if (hasShiftKey(true)) return true
        return hasShiftKey(false)
    }

    fun isEmpty(): Boolean {
        if (!isBlank(mainLayout)) return false
        if (!isBlank(portraitLayout)) return false
        if (!isBlank(compactLayout)) return false
        if (!isBlank(compactPortraitLayout)) return false
        return true
    }

    companion object {
        private val codec = NullableStreamCodec()

        /** Reads a state written by [write], or null when none was written. */
        @JvmStatic
        @Throws(IOException::class)
        fun read(input: ObjectInputStream, version: ErrorStrings?): KeyFunctionState? = codec.read(input, version)

        @JvmStatic
        @Throws(IOException::class)
        fun write(output: ObjectOutputStream, state: KeyFunctionState?) = codec.write(output, state)
    }
}
