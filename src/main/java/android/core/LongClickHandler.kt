/*
 * Handles a long click on a table cell: when enabled and the owner's grid shows all, it opens the
 * cell dialog with the stored arguments.
 */
package android.core

import android.view.View

/**
 * Long-click listener for a cell.
 */
internal class LongClickHandler// create a handler for a cell
    (private val enabled: Boolean, private val owner: TableEditor,
     private val callback: HapticDisplayView, private val sink: ValueSnapshot,
     private val flag: Boolean, private val index: Int, private val count: Int) : View.OnLongClickListener {
    // perform action
    override fun onLongClick(v: View): Boolean {
        if (enabled) {
            val grid = TableEditor.getGrid(owner)!!
            if (grid.isShowAll()) {
                TableEditor.openCellDialog(owner, callback, sink, flag, index, count, true)
            }
        }
        // Returning true consumes the long click even when no dialog opens, so no ordinary click
        // follows it.
        return true
    }
}
