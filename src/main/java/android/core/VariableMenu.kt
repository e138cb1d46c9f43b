/*
 * Draws a dots button for one variable row; tapping it opens a context menu of variable actions
 * below the button. An entry is added only when the owning VariableListView reports that action as
 * enabled for this row's position. A chosen entry's action id is logged and passed back to the
 * list with that position. displayMode selects the label source for the copy entries, and
 * hideCopyValue removes the copy-value entry.
 */
package android.core

import cz.syredex.pro.R

class VariableMenu(
    @JvmField val listener: VariableListView,
    @JvmField var position: Int
) : DotsView(listener.getContext(), RenderContext.DEFAULT), ItemAction {
    /**
     * ALTERNATE selects one label source for the two copy entries; null or any other mode selects
     * the other.
     */
    @JvmField
    var displayMode: DisplayMode? = null

    @JvmField
    var hideCopyValue = false

    override fun hasFill(): Boolean {
        return false
    }

    override fun onTap() {
        val menuDialog = ContextMenuDialog2.textResolver.createMenuDialog(
            getContext(),
            RenderContext.DEFAULT,
            DialogStyle.DEFAULT
        )

        val actions = VariableListView.Companion

        addMenuItem(
            menuDialog,
            actions.copySymbolAction,
            R.drawable.ic_variable_copy_symbol_on_display,
            if (displayMode == DisplayMode.ALTERNATE) {
                av.HiPER("")
            } else {
                d.HiPER("")
            }
        )

        if (!hideCopyValue) {
            addMenuItem(
                menuDialog,
                actions.copyValueAction,
                R.drawable.ic_variable_copy_value_on_display,
                if (displayMode == DisplayMode.ALTERNATE) {
                    av.HiPER("")
                } else {
                    d.HiPER("")
                }
            )
        }

        // Separates the copy entries from the editing entries.
        menuDialog.addDivider(getContext(), false)

        addMenuItem(
            menuDialog,
            actions.editAction,
            R.drawable.ic_variable_edit,
            av.HiPER("")
        )

        addMenuItem(
            menuDialog,
            actions.editValueAction,
            R.drawable.ic_empty,
            d.HiPER("")
        )

        addMenuItem(
            menuDialog,
            actions.editOptionsAction,
            R.drawable.ic_empty,
            av.HiPER("")
        )

        addMenuItem(
            menuDialog,
            actions.clearValueAction,
            R.drawable.ic_variable_clear_value,
            d.HiPER("")
        )

        // Delete is checked before its divider is added, so the divider appears only when a delete
        // item will follow.
        if (listener.isActionEnabled(actions.deleteAction, position)) {
            menuDialog.addDivider(getContext(), false)
            addMenuItem(
                menuDialog,
                actions.deleteAction,
                R.drawable.ic_variable_delete,
                av.HiPER("")
            )
        }

        menuDialog.showBelow(this, true, true)
    }

    /**
     * Always reports the selection as handled once it has been forwarded with this row's position.
     */
    override fun onOptionSelected(actionId: Int, param: Any?): Boolean {
        Logger.instance.log(actionId.toString())
        listener.onActionSelected(actionId, position)
        return true
    }

    fun addMenuItem(
        menuDialog: ContextMenuDialog2,
        actionId: Int,
        iconResId: Int,
        title: String
    ) {
        // Disabled actions are skipped without notice, so the menu can hold fewer items than onTap
        // requests.
        if (listener.isActionEnabled(actionId, position)) {
            menuDialog.createTextItem(getContext(), actionId, iconResId, title, this, false)
        }
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
    }

    fun setHideCopyValue(hide: Boolean) {
        hideCopyValue = hide
    }
}
