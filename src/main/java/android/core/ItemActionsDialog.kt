/*
 * A dots view for one list entry that opens a context menu. It passes the chosen item id, together
 * with the entry's position, to the owning ItemListView.
 */
package android.core

import cz.syredex.pro.R

class ItemActionsDialog constructor(private val owner: ItemListView, private val position: Int, private val count: Int) :
    DotsView(owner.context, RenderContext.DEFAULT),
    ItemAction {


    private fun addMenuItem(dlg: ContextMenuDialog2, id: Int, res: Int, res2: String) {
        dlg.createTextItem(context, id, res, res2, this, false)
    }

    override fun onItemSelected(tag: Int, data: Any?): Boolean {
        Logger.instance.log("" + tag)
        this.owner.handleItemAction(tag, this.position)
        return true
    }

    override fun onTap() {
        val dlg: ContextMenuDialog2 = ContextMenuDialog2.createMenuDialog(context, RenderContext.DEFAULT, DialogStyle.DEFAULT)
        addMenuItem(dlg, 0, R.drawable.ic_detail_copy_to_clipboard, ItemStrings.decode(""))
        dlg.addDivider(context, false)
        // Item 1 is offered only when the entry is not first, and item 2 only when it is not last.
        // So with count 3, position 0 gets only item 2, and position 2 gets only item 1.
        if (position > 0) {
            addMenuItem(dlg, 1, R.drawable.ic_empty, TitleStrings.decode(""))
        }
        if (position < count - 1) {
            addMenuItem(dlg, 2, R.drawable.ic_empty, ItemStrings.decode(""))
        }
        // The second divider appears when at least one of those two items was added.
        if (position > 0 || position < count - 1) {
            dlg.addDivider(context, false)
        }
        addMenuItem(dlg, 3, R.drawable.ic_variable_delete, TitleStrings.decode(""))
        dlg.showBelow(this, true, true)
    }

    override fun hasFill(): Boolean {
        return false
    }
}
