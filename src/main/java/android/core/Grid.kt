/*
 * Holds a rectangular table of child nodes as a list of rows, each a list of cells, and turns the
 * evaluated cell values into a single matrix child. Every cell placed in the table gets this grid
 * as parent, and every cell taken out is detached with setParent(null). Structural edits end with
 * markDirtyUp, and applyEdit does nothing unless the grid is dirty. When dirty, it evaluates each
 * visible cell and either stores one matrix built by MatrixOps or records an error kind. When the
 * extended flag is set, a trailing extra column exists that columnCount(false) leaves out, while
 * the default columnCount() counts it.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.math.max

/**
 * All rows are expected to have the same length: columnCount reads only the first row, and
 * children are addressed row-major through index / columnCount() and index % columnCount().
 */
class Grid : ContainerNode, Serializable {
    override fun toString(): String = buildString {
        // Writes the description, then the row count and visible column count, then each visible
        // cell row by row, so the extra column of an extended grid is left out.
        append(describe() + NodeTypeRegistry.getMatrixType()).append("")
        val b3 = rowCount()
        val i = columnCount(false)
        append(b3).append("")
        append(i).append("")
        for (i1 in 0..<b3) {
            if (i1 > 0) append("")
            val list = rows[i1]
            for (i2 in 0..<i) {
                if (i2 > 0) append("")
                append(list[i2])
            }
        }
        append("")
    }

    /**
     * Fixed at construction; it serves as the display text and goes into hashCode.
     */
    private val key: String = NodeTypeRegistry.getMatrixType()

    override fun getMaxCursor(): Int = 1

    override fun hasEndPosition(): Boolean = true

    /**
     * A row counts as blank when each visible cell passes isZero, so with zero visible columns
     * every row is blank.
     */
    fun isRowBlank(rowIdx: Int): Boolean {
        val visibleColumns = columnCount(false)
        for (c in 0..<visibleColumns) {
            val cell = getCellAt(rowIdx, c)
            if (!ExpressionSimplifier2.CellRules.isZero(cell)) return false
        }
        return true
    }

    /**
     * Outer list is rows and inner lists are cells; the setter is private, but the lists
     * themselves are mutable and are read directly by other grids in the copy constructor,
     * isInsertable and tryMerge.
     */
    var rows: MutableList<MutableList<TreeNode>> = mutableListOf()
        private set

    // When extended, the last column is an extra one left out of the visible column count.
    private var extended = false

    /**
     * Detaches every cell of the removed row, the extra column included, since columnCount(true)
     * counts it.
     */
    fun removeRow(rowIdx: Int) {
        val row = rows.removeAt(rowIdx)
        val cols = columnCount(true)
        for (c in 0..<cols) {
            row[c].setParent(null)
        }
        markDirtyUp()
    }

    fun isExtended(): Boolean = extended

    /**
     * Only changes the flag; unlike extend(), it adds or removes no column.
     */
    fun setExtended(value: Boolean) {
        extended = value
    }

    override fun getDisplayText() = key

    /**
     * Requires an extended grid with at least two columns, and removes the column just before the
     * extra one, so the extra column stays last; with 4 columns, index 2 goes from every row.
     */
    fun removeLastColumn() {
        Assert.check(extended)
        Assert.check(columnCount() >= 2)
        val rowsSize = rowCount()
        val lastIndex = columnCount() - 2
        for (r in 0..<rowsSize) {
            val removed = rows[r].removeAt(lastIndex)
            removed.setParent(null)
        }
    }

    /**
     * The new row gets one fresh ExpressionNode2 per column, the extra column included; atIdx
     * equal to rowCount() appends at the bottom.
     */
    fun insertRow(atIdx: Int) {
        val cols = columnCount(true)
        val newRow = mutableListOf<TreeNode>()
        for (i in 0..<cols) {
            val placeholder = ExpressionNode2()
            placeholder.setParent(this)
            newRow.add(placeholder)
        }
        rows.add(atIdx, newRow)
        markDirtyUp()
    }

    /**
     * Used by applyEdit to reject a cell value for which CellRules.isInvalid holds.
     */
    fun isOccupied(node: TreeNode): Boolean = !ExpressionSimplifier2.CellRules.isInvalid(node)

    /**
     * Only grows: a 2x3 grid given ensureSize(3, 2) becomes 3x3, and smaller minimums leave it as
     * is.
     */
    fun ensureSize(minRows: Int, minCols: Int) {
        resize(max(rowCount(), minRows), max(columnCount(), minCols))
    }

    /**
     * Matches by identity (===), scanning row by row, and returns the first matching row or -1
     * when the node is not a cell here.
     */
    fun rowOf(node: TreeNode): Int {
        val rc = rowCount()
        val cc = columnCount()
        for (r in 0..<rc) {
            val row = rows[r]
            for (c in 0..<cc) {
                if (node === row[c]) return r
            }
        }
        return -1
    }

    /**
     * Same identity scan as rowOf, but returns the column index, or -1.
     */
    fun columnOf(node: TreeNode): Int {
        val rc = rowCount()
        val cc = columnCount()
        for (r in 0..<rc) {
            val row = rows[r]
            for (c in 0..<cc) {
                if (node === row[c]) return c
            }
        }
        return -1
    }

    override fun hasStartPosition(): Boolean = true

    /**
     * Only visible columns are swapped. The second setCellAt detaches a, which the first call had
     * just placed in row r2, so a is attached again afterwards.
     */
    fun swapRows(r1: Int, r2: Int) {
        val cols = columnCount(false)
        for (c in 0..<cols) {
            val a = getCellAt(r1, c)
            val b = getCellAt(r2, c)
            setCellAt(r2, c, a)
            setCellAt(r1, c, b)
            a.setParent(this)
        }
    }

    /**
     * Expects at least one row.
     */
    fun isLastRowFilled(): Boolean = isRowFilled(rowCount() - 1)

    fun rowCount(): Int = rows.size

    /**
     * Checks every cell, the extra column included, with isPlaceholder.
     */
    fun isRowFilled(row: Int): Boolean {
        val cols = columnCount()
        for (c in 0..<cols) {
            val cell = rows[row][c]
            if (!ExpressionSimplifier2.CellRules.isPlaceholder(cell)) return false
        }
        return true
    }

    /**
     * Horizontal means exactly one row; otherwise exactly one visible column.
     */
    fun isSingleLine(horizontal: Boolean): Boolean {
        return if (horizontal) rowCount() == 1 else columnCount(false) == 1
    }

    /**
     * Requires isSingleLine(horizontal); then tests that one row or that one column with isZero.
     */
    fun isSingleLineBlank(horizontal: Boolean): Boolean {
        Assert.check(isSingleLine(horizontal))
        if (horizontal) {
            val cols = columnCount(false)
            for (c in 0..<cols) {
                val cell = getCellAt(0, c)
                if (!ExpressionSimplifier2.CellRules.isZero(cell)) return false
            }
        } else {
            val rowsSize = rowCount()
            for (r in 0..<rowsSize) {
                val cell = getCellAt(r, 0)
                if (!ExpressionSimplifier2.CellRules.isZero(cell)) return false
            }
        }
        return true
    }

    /**
     * Counts the extra column too, matching the row-major indexing of getChildAt and insertChild.
     */
    override fun getChildCount(): Int = rowCount() * columnCount()

    /**
     * With rows of size 4 on an extended grid, columnCount() is 4 and columnCount(false) is 3;
     * with no rows it gives 0, or -1 when extended and called with false.
     */
    fun columnCount(nonZeroOnly: Boolean = true): Int {
        val rows = rows
        val fullColumns = if (rows.size == 0) 0 else rows[0].size
        return if (extended && !nonZeroOnly) fullColumns - 1 else fullColumns
    }

    /**
     * Starts with no rows and not extended.
     */
    constructor() {
        extended = false
        setTypeSilently(ActionType2.matrix)
    }

    /**
     * Cells with equal row and column must pass isOne and all others isZero; a grid with no rows
     * returns true.
     */
    fun isDiagonal(): Boolean {
        for (r in 0..<rowCount()) {
            for (c in 0..<columnCount(false)) {
                val cell = getCellAt(r, c)
                if (c == r) {
                    if (!ExpressionSimplifier2.CellRules.isOne(cell)) return false
                } else {
                    if (!ExpressionSimplifier2.CellRules.isZero(cell)) return false
                }
            }
        }
        return true
    }

    /**
     * The replaced node has its active chain cleared and its parent removed before the new node is
     * stored and attached.
     */
    fun setCellAt(row: Int, column: Int, node: TreeNode) {
        val original = rows[row][column]
        original.clearActiveChain()
        original.setParent(null)
        rows[row][column] = node
        node.setParent(this)
        markDirtyUp()
    }

    /**
     * Copies every cell, the extra column included, with the same flags, and attaches each copy to
     * the new grid; the extended flag is copied last.
     */
    constructor(
        other: Grid,
        preserveParent: Boolean,
        keepChecked: Boolean,
    ) : super(other, preserveParent, keepChecked) {
        for (otherRow in other.rows) {
            val newRow = mutableListOf<TreeNode>()
            for (c in otherRow) {
                val copy = c.copy(preserveParent, keepChecked)
                copy.setParent(this)
                newRow.add(copy)
            }
            rows.add(newRow)
        }
        this.extended = other.extended
    }

    /**
     * Uses the same isZero test over visible columns as countBlankRows, so the two counts add up
     * to rowCount().
     */
    fun countNonBlankRows(): Int {
        var count = 0
        for (r in 0..<rowCount()) {
            if (!isRowBlank(r)) count++
        }
        return count
    }

    fun countBlankRows(): Int {
        val rowsSize = rowCount()
        val cols = columnCount(false)
        var count = 0
        for (r in 0..<rowsSize) {
            var blank = true
            for (c in 0..<cols) {
                if (!ExpressionSimplifier2.CellRules.isZero(getCellAt(r, c))) {
                    blank = false
                    break
                }
            }
            if (blank) count++
        }
        return count
    }

    /**
     * Calling it again does nothing; the first call sets the flag and lets resize append one
     * placeholder column, so a 2x3 grid gets rows of 4 while columnCount(false) stays 3.
     */
    fun extend() {
        if (this.extended) return
        this.extended = true
        resize(rowCount(), columnCount(true) + 1)
    }

    fun getCellAt(row: Int, column: Int): TreeNode = this.rows[row][column]

    /**
     * With 3 columns, index 7 maps to row 2, column 1.
     */
    override fun getChildAt(index: Int): TreeNode {
        Assert.check(index < getChildCount(), StringDecoder.decode(""))
        return getCellAt(index / columnCount(), index % columnCount())
    }

    /**
     * Scans upward from the bottom and returns the first row whose cell in that column fails
     * isZero, or -1 if none does or there are no rows.
     */
    fun lastFilledRow(column: Int): Int {
        for (row in rowCount() - 1 downTo 0) {
            val c = getCellAt(row, column)
            if (!ExpressionSimplifier2.CellRules.isZero(c)) return row
        }
        return -1
    }

    /**
     * Adds a fresh placeholder at atIdx in every row; atIdx equal to the row length appends.
     */
    fun insertColumn(atIdx: Int) {
        val rowsSize = rowCount()
        for (r in 0..<rowsSize) {
            val row = this.rows[r]
            val newCell = ExpressionNode2()
            newCell.setParent(this)
            row.add(atIdx, newCell)
        }
        markDirtyUp()
    }

    /**
     * Requires extended. Here visibleColumns is the full count, so the column checked is the last
     * one before the extra column, e.g. index 2 of 4; with two or fewer columns it returns false.
     */
    fun isPenultimateColumnFull(): Boolean {
        Assert.check(extended)
        val visibleColumns = columnCount(true)
        if (visibleColumns <= 2) return false
        val rows = rowCount()
        for (r in 0..<rows) {
            val cell = getCellAt(r, visibleColumns - 2)
            if (!ExpressionSimplifier2.CellRules.isPlaceholder(cell)) {
                return false
            }
        }
        return true
    }

    /**
     * Uses the same rows and extended flag that equals compares, plus the display text.
     */
    override fun hashCode(): Int {
        var result = (rows.hashCode() * 31) + extended.hashCode()
        result = 31 * result + getDisplayText().hashCode()
        return result
    }

    // Copy of this grid without the given row and column.
    fun minor(row: Int, column: Int): Grid {
        val minor = Grid()
        val rowsSize = rowCount()
        val cols = columnCount(true)
        minor.resize(rowsSize - 1, cols - 1)
        for (r in 0..<rowsSize) {
            if (r != row) {
                for (c in 0..<cols) {
                    if (c != column) {
                        minor.setCellAt(
                            if (row < r) r - 1 else r,
                            if (column < c) c - 1 else c,
                            getCellAt(r, c).copy(false),
                        )
                    }
                }
            }
        }
        return minor
    }

    /**
     * The parameters rowCount and colCount shadow the methods; subGrid(1, 2, 2, 2) copies rows 1–2
     * and columns 2–3 into positions 0–1, and every index must lie inside this grid.
     */
    fun subGrid(startRow: Int, startColumn: Int, rowCount: Int, colCount: Int): Grid {
        val subGrid = Grid()
        subGrid.resize(rowCount, colCount)
        val endRow = startRow + rowCount
        for (r in startRow..<endRow) {
            val endCol = startColumn + colCount
            for (c in startColumn..<endCol) {
                val cell = getCellAt(r, c)
                subGrid.setCellAt(r - startRow, c - startColumn, cell.copy(true))
            }
        }
        return subGrid
    }

    /**
     * Each visible cell is evaluated first and its first child taken as its value. One missing or
     * invalid value marks the whole grid as failed with the first error seen, children cleared and
     * dirty flag cleared. Otherwise a single matrix child is built, and a CalcException from
     * building it is recorded the same way. m and its evaluator must be non-null when no cell
     * fails, or the !! calls throw.
     */
    override fun applyEdit(m: Edit?) {
        if (!isDirty()) return
        IterationGuard.instance.tick()
        var error = ErrorCode.none
        val rowCount = rowCount()
        val colCount = columnCount(false)
        var hasError = false
        // Holds only accepted values; it is used only when no cell failed, so each of its rows
        // then has colCount entries.
        val nestedList: MutableList<MutableList<TreeNode>> = mutableListOf()
        for (r in 0..<rowCount) {
            val row = this.rows[r]
            val gridRow = mutableListOf<TreeNode>()
            nestedList.add(gridRow)
            for (c in 0..<colCount) {
                val cell = row[c]
                cell.applyEdit(m)
                IterationGuard.instance.tick()
                val value = cell.getFirstChild()
                if (value == null) {
                    // Only the first error is kept; later failures just keep hasError set.
                    if (error == ErrorCode.none) error = cell.getKind()
                    hasError = true
                } else {
                    if (!isOccupied(value)) {
                        if (error == ErrorCode.none) error = ErrorCode.other
                        hasError = true
                    } else {
                        gridRow.add(value)
                    }
                }
            }
        }
        if (hasError) {
            IterationGuard.instance.tick()
            val failedGrid = this
            failedGrid.setChildren(null)
            failedGrid.setKind(error)
            failedGrid.setDirty(false)
            return
        }
        try {
            val context = m!!.evaluator()!!.copy()
            val matrix = MatrixOps(context).fromNestedLists(nestedList)
            setChildren(ExpressionSimplifier2.CellRules.singletonList(matrix))
        } catch (e: CalcException) {
            IterationGuard.instance.tick()
            val failedGrid = this
            setChildren(null)
            failedGrid.setKind(e.getError())
            failedGrid.setDirty(false)
            return
        }
        IterationGuard.instance.tick()
        setKind(ErrorCode.none)
        setDirty(false)
    }

    /**
     * Detaches the cell at atIdx in each row before removing it.
     */
    fun removeColumn(atIdx: Int) {
        val rowsSize = rowCount()
        for (r in 0..<rowsSize) {
            val row = this.rows[r]
            row[atIdx].setParent(null)
            row.removeAt(atIdx)
        }
        markDirtyUp()
    }

    /**
     * Grids are equal only if the superclass state, every cell (the extra column included) and the
     * extended flag all match.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is Grid -> return false
            !super.equals(other) -> return false
            rows != other.rows -> return false
            else -> return extended == other.extended
        }
    }

    /**
     * Accepts only a Grid with the same row count and visible column count whose visible cells are
     * each insertable into the matching cell here; extra columns are not compared.
     */
    override fun isInsertable(other: TreeNode): Boolean {
        if (other !is Grid) return false
        val grid = other
        val rows1 = rowCount()
        val columns1 = columnCount(false)
        if (rows1 == grid.rowCount() && columns1 == grid.columnCount(false)) {
            for (r in 0..<rows1) {
                val rowA = this.rows[r]
                val rowB = grid.rows[r]
                for (c in 0..<columns1) {
                    val nodeA = rowA[c]
                    val nodeB = rowB[c]
                    if (!nodeA.isInsertable(nodeB)) return false
                }
            }

            return true
        } else {
            return false
        }
    }

    /**
     * Replaces rather than inserts: the row-major index selects an existing cell, which setCellAt
     * detaches.
     */
    override fun insertChild(at: Int, node: TreeNode) {
        Assert.check(at < getChildCount(), TextDecoder.decode(""))
        setCellAt(at / columnCount(), at % columnCount(), node)
    }

    override fun canStart(): Boolean = isEndActive()

    /**
     * Every cell, the extra column included, must pass isPlaceholder; with includeFirstCell false,
     * cell (0, 0) is skipped.
     */
    fun isAllFilled(includeFirstCell: Boolean): Boolean {
        val rows = rowCount()
        val columns = columnCount()

        for (r in 0..<rows) {
            val row = this.rows[r]

            for (c in 0..<columns) {
                if (includeFirstCell || r != 0 || c != 0) {
                    val node = row[c]
                    if (!ExpressionSimplifier2.CellRules.isPlaceholder(node)) return false
                }
            }
        }

        return true
    }

    /**
     * Requires extended and adds one more column on each call, e.g. 2x4 becomes 2x5; the parent
     * argument is not used.
     */
    override fun onAttach(parent: TreeNode) {
        Assert.check(extended)
        val rows = rowCount()
        val columns = columnCount() + 1
        resize(rows, columns)
    }

    /**
     * Tests only visible cells; a grid with no rows counts as blank.
     */
    fun isAllBlank(): Boolean {
        for (r in 0..<rowCount()) {
            for (c in 0..<columnCount(false)) {
                val cell = getCellAt(r, c)
                if (!ExpressionSimplifier2.CellRules.isZero(cell)) return false
            }
        }
        return true
    }

    override fun copy(preserveParent: Boolean, keepChecked: Boolean): TreeNode =
        Grid(this, preserveParent, keepChecked)

    /**
     * Same shape test as isInsertable, then tryMerge on each pair of visible cells, stopping at
     * the first that fails.
     */
    override fun tryMerge(other: TreeNode, comparison: Comparison): Boolean {
        if (other !is Grid) return false
        val grid = other
        val rows1 = rowCount()
        val columns1 = columnCount(false)
        if (rows1 == grid.rowCount() && columns1 == grid.columnCount(false)) {
            for (r in 0..<rows1) {
                val rowA = this.rows[r]
                val rowB = grid.rows[r]
                for (c in 0..<columns1) {
                    val nodeA = rowA[c]
                    val nodeB = rowB[c]
                    if (!nodeA.tryMerge(nodeB, comparison)) return false
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Order is row count, full column count, every cell row-major, extended flag, then superclass
     * state; readState reads in exactly this order.
     */
    override fun writeState(out: ObjectOutputStream) {
        val rowCount1 = rowCount()
        out.writeInt(rowCount1)
        val columnCount1 = columnCount()
        out.writeInt(columnCount1)
        for (row in 0..<rowCount1) {
            for (column in 0..<columnCount1) {
                TreeNode.serializer.writeState(this.getCellAt(row, column), out)
            }
        }

        out.writeBoolean(this.extended)
        super.writeState(out)
    }

    /**
     * resize first fills the grid with placeholders, which setCellAt then replaces and detaches
     * one by one; a null node from the serializer throws at the !!.
     */
    override fun readState(`in`: ObjectInputStream, version: Version?) {
        val rows1 = `in`.readInt()
        val columns1 = `in`.readInt()
        resize(rows1, columns1)
        for (r in 0..<rows1) {
            for (c in 0..<columns1) {
                val node = TreeNode.serializer.readState(`in`, version)!!
                setCellAt(r, c, node)
            }
        }

        // Read after the cells, so it plays no part in the resize above.
        extended = `in`.readBoolean()
        super.readState(`in`, version)
    }

    /**
     * Ignores the extended flag; callers that want the extra column pass its count themselves.
     */
    fun resize(rowCount: Int, colCount: Int) {
        val currentRows = rows.size
        val updatedRows: Int = rowCount
        if (currentRows < updatedRows) {
            for (i in currentRows..<updatedRows) {
                val newRow = ArrayList<TreeNode>()
                rows.add(newRow)
            }
        } else if (rows.size > rowCount) {
            val oldSize = rows.size
            // Each pass removes index rowCount again, since later rows shift down; cells of each
            // dropped row are detached first.
            for (i in rowCount..<oldSize) {
                for (cell in rows[rowCount]) {
                    cell.setParent(null)
                }

                rows.removeAt(rowCount)
            }
        }

        for (row in rows) {
            val rowSize = row.size
            val columnCount = colCount
            if (rowSize < columnCount) {
                val firstNew = rowSize
                val end = columnCount

                // New rows start empty here, so this loop fills them to colCount with fresh
                // placeholders.
                for (c in firstNew..<end) {
                    val cell = ExpressionNode2()
                    cell.setParent(this)
                    row.add(c, cell)
                }
            } else if (row.size > columnCount) {
                // The range end is taken once from the old size, so a row of 5 cut to 3 removes
                // index 3 twice.
                for (i in columnCount..<row.size) {
                    row.get(colCount).setParent(null)
                    row.removeAt(colCount)
                }
            }
        }

        markDirtyUp()
    }

    companion object
}
