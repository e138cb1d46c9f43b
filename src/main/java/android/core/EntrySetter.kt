/*
 * Applies a chosen item to one cell of a TableEditor grid. accept decodes the integer into a
 * PrefKey kind and optional display text, writes them into the entry at the stored row and column
 * of one of the editor's two grids, then has the editor rebuild.
 */
package android.core

class EntrySetter : ItemAction {
    /**
     * Selects which pair of setters accept uses: source and label when true, target and tag
     * otherwise.
     */
    val swapped: Boolean

    val row: Int
    val column: Int

    /**
     * Selects table.getItems() when true and table.getGridData() otherwise.
     */
    val forward: Boolean
    val table: TableEditor

    override fun accept(value: Int, tag: Any?): Boolean {
        val type: PrefKey
        val text: String?
        if (value >= 20000) {
            // Option
            type = PrefKey.OPTION
            // Values from 20000 up index expression builder entries, so 20003 picks entry 3, and
            // that entry's title becomes the text.
            text = TableTitles.titleOf(AppSettings.getExpressionBuilder().getEntry(value - 20000))
        } else if (value >= 10000) {
            // Variable
            type = PrefKey.VARIABLE
            // Values from 10000 to 19999 index the model's option items, so 10002 picks item 2 and
            // uses its displayName.
            val parser = SessionController.getInstance()!!
            val state = parser.getModelState()!!
            text = state.options.items()[value - 10000].displayName
        } else {
            // Lower values are positions in PrefKey.all() and pass null as the text.
            type = PrefKey.all().get(value)
            text = null
        }

        val model: List<List<GridEntry>>? = if (forward) table.getItems() else table.getGridData()
        // The row selects the outer list and the column selects the position inside it; both must
        // be in range.
        val e: GridEntry = model!!.get(row)[column]
        if (swapped) {
            e.setSource(type)
            e.setLabel(text)
        } else {
            e.setTarget(type)
            e.setTag(text)
        }
        // Rebuild runs only after the entry has been changed; every path that does not throw
        // returns true.
        table.rebuild()
        return true
    }

    constructor(
        _table: TableEditor,
        isForward: Boolean,
        row: Int,
        col: Int,
        _isSwapped: Boolean
    ) {
        table = _table
        swapped = _isSwapped
        forward = isForward
        this.row = row
        this.column = col
    }
}
