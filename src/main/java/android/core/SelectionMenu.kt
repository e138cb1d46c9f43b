/*
 * Shows a context menu listing the host's selections and passes the chosen one back to the host.
 * show builds one text item per SortOrder with its ordinal as the item id, and onItemSelected
 * relies on that id to find the order in SortOrder.entries. The menu being shown is kept in the
 * companion's sharedMenu, which service, getService and setService all read or replace.
 */
package android.core

import android.graphics.PointF

class SelectionMenu(
    private val host: JournalEntry,
    private val source: RenderContext,
) : ItemAction {
    fun show(
        anchor: PointF,
        forPopup: Boolean,
    ) {
        if (!ValueInsertAction.isEnabled()) {
            return
        }

        val ctx = this.host.getContext()
        val orders = this.host.getSelections()
        val factory = ContextMenuDialog2
        val menu = factory.createMenuDialog(ctx!!, this.source, DialogStyle.DEFAULT, true, forPopup)

        var lastOrder: SortOrder? = null

        for (value in orders) {
            // A divider goes between two consecutive orders that SortOrder.sameGroup places in
            // different groups, and never before the first order.
            if (lastOrder != null && !SortOrder.sameGroup(lastOrder, value)) {
                menu.addDivider(ctx, false)
            }

            // Resource keys come from the enum name; for example, an order named X uses
            // selection.X.title and selection.X.icon.
            val title = "selection." + (value.name) + ".title"
            val icon = "selection." + (value.name) + ".icon"
            val iconId = AppHost.getDrawableId(ctx, icon)

            menu.createTextItem(ctx, value.ordinal, iconId, title, this, false)
            lastOrder = value
        }

        // Moves the caller's own PointF down by the header height in pixels times the line width
        // before the menu is shown.
        anchor.y += AppHost.dpToPx(UiSettings.getHeaderHeight()) *
            UiSettings.getLineWidth()
        menu.showAt(this.host, anchor, false)
        Companion.sharedMenu = menu
    }

    override fun onItemSelected(
        item: Int,
        data: Any?,
    ): Boolean {
        val index = SortOrder.entries[item]
        Logger.log("SelMenuItem:" + index.name)

        this.host.select(index)
        return true
    }

    companion object {
        @JvmStatic
        var sharedMenu: ContextMenuDialog2? = null

        /** The selection menu shown now ([sharedMenu]), as the other views reach it. */
        val defaults: Companion
            get() = this

        /**
         * The JVM names keep the property accessors apart from the explicit getService and
         * setService functions.
         */
        @get:JvmName("serviceProperty")
        @set:JvmName("servicePropertySet")
        var service: ContextMenuDialog2?
            get() = sharedMenu
            set(value) {
                sharedMenu = value
            }

        fun getService(): ContextMenuDialog2? = sharedMenu

        fun setService(menu: ContextMenuDialog2?) {
            sharedMenu = menu
        }

        /** Moves the shown selection menu along with its text (after a scroll). */
        fun refreshService() {
            sharedMenu?.updatePosition()
        }
    }
}
