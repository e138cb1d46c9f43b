/*
 * Opens a popup of the actions that menuModel provides for groupName when tapped, and runs the
 * action the user picks. Dialog item ids are positions in the filtered action array, and
 * onItemSelected maps them back through getMenuItem. Both filter the same way, so menuModel and
 * groupName must be set and stay unchanged between the tap and the selection.
 */
package android.core

import android.app.Activity
import android.content.Context

class MenuPopup(context: Context?) : DotsView(context, RenderContext.L) {
    var menuModel: BaseItem? = null
    var groupName: String? = null
    /**
     * direction is an index into the filtered actions, and an index out of range throws.
     */
    fun getMenuItem(direction: Int): Type {
        val actions: Array<Type> = menuModel!!.filterActions(groupName)!!
        return actions[direction]
    }

    @Override
    override fun onTap() {
        val context = getContext()
        val dialog: ContextMenuDialog2 = ContextMenuDialog2.createMenuDialog(context, RenderContext.L, MenuStyle.DEFAULT)
        val actions: Array<Type> = menuModel!!.filterActions(groupName)!!
        var i = 0
        // Each item's icon and title are looked up through keys built from the action name, and
        // its id is its position.
        for (menuItem: Type in actions) {
            dialog.createTextItem(
                context, i,
                AppHost.getDrawableId(context, "detailGroup.menu." + menuItem.name + ".icon"),
                "detailGroup.menu." + menuItem.name + ".title", this, false
            )
            i++
        }
        dialog.showBelow(this, true, true)
    }

    @Override
    override fun hasFill(): Boolean {
        return false
    }

    @Override
    override fun onItemSelected(type: Int, value: Any?): Boolean {
        Logger.log("MenuItem:" + menuModel!!.javaClass.name + "." + type)
        val item: Type = getMenuItem(type)
        // When the action returns true, the alternative activity is finished if one exists. Every
        // selection is reported as handled.
        if (menuModel!!.performSimpleAction(item, groupName)) {
            val activity: Activity? = AppHost.getAlternativeActivity()
            activity?.finish()
        }
        return true
    }
}
