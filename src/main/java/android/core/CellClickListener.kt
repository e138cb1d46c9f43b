/*
 * Sends a click on a cell to TableEditor.openCellDialog, passing the cell, its row and column and
 * its selection state as captured at construction, and false as the last argument.
 */
package android.core

import android.view.View

class CellClickListener(
    private val controller: TableEditor,
    private val cellView: HapticDisplayView,
    private val cell: TextLookup,
    private val selected: Boolean,
    private val row: Int,
    private val column: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        TableEditor.openCellDialog(controller, cellView, cell, selected, row, column, false)
    }
}
