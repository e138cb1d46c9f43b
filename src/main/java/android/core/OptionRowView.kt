/*
 * Row button whose tap opens a menu of up to two actions and forwards the chosen id to the
 * listener. Both an item's presence and its effect go through the listener, keyed by rowId, so
 * setListener must be called before any tap.
 */
package android.core

import cz.syredex.pro.R

class OptionRowView : DotsView(appHost.getCurrentActivity(), RenderContext.DEFAULT) {

    private var listener: VariableEditFragment? = null
    var rowId: Int = 0

    fun setListener(listener: VariableEditFragment?) {
        this.listener = listener
    }

    override fun hasFill(): Boolean = false

    override fun onTap() {
        MenuDialog.createMenuDialog(context, RenderContext.DEFAULT, DialogStyle.DEFAULT).let {
            openPicker(
                it,
                VariableListView.PRIMARY_ACTION,
                R.drawable.ic_empty,
                TextDecoder.decode(""),
            )
            openPicker(
                it,
                VariableListView.SECONDARY_ACTION,
                R.drawable.ic_empty,
                ObjectTextDecoder.decode(""),
            )
            // Shown below this view once the allowed items have been added.
            it.showBelow(this, true, true)
        }
    }

    // Adds the menu item only when the listener allows the action for this row
    private fun openPicker(menu: MenuDialog, id: Int, icon: Int, text: String) {
        if (!listener!!.isActionAllowed(id, rowId))
            return
        menu.createTextItem(context, id, icon, text, this, false)
    }

    override fun onItemSelected(id: Int, value: Any?): Boolean {
        Logger.log(id.toString())
        // Always reports the selection as handled after applyAction runs.
        listener!!.applyAction(id)
        return true
    }
}
