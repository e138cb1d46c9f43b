/*
 * Sets up the action bar of the result history list with one delete item tinted from the theme.
 * The list gets the item through its menuItem, a tap on the item calls onConfirmSelection, and
 * closing the bar calls stopSelection.
 */
package android.core

import android.graphics.LightingColorFilter
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import cz.syredex.pro.R

/** Action mode of the result history list: a delete item for the selected results. */
class ResultListActionModeCallback(val resultList: ResultListView) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val deleteItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null)
        resultList.menuItem = deleteItem
        deleteItem.setIcon(R.drawable.ic_delete_forever_black_24dp)
        val icon = deleteItem.icon
        val deleteItemColor = AppHost.instance.getTheme(RenderContext.DEFAULT)?.getIntegerValue("209")
        if (icon != null && deleteItemColor != null) {
            // Multiplying by 0 and adding the colour paints every pixel in that colour, while the
            // icon's alpha keeps its shape.
            icon.colorFilter = LightingColorFilter(0, deleteItemColor)
        }
        return true
    }

    /**
     * False tells the framework the menu did not change.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // The delete item was added with Menu.NONE as its id, so this matches it.
        if (item.itemId == Menu.NONE) {
            resultList.onConfirmSelection()
            return true
        }
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        resultList.stopSelection()
    }
}
