/*
 * Tapping this dot view opens a context menu for one named value, with copy entries and a
 * favourite toggle. Choosing an entry logs its id and hands the id and the value to the owning
 * picker fragment.
 */
package android.core

import cz.syredex.pro.R

class ContextMenuDialog(fragment: ConstantsPickerFragment, namedValue: NamedValue) : DotsView(UiHelper.getCurrentActivity(), RenderContext.defaultInstance) {

    private val params: ConstantsPickerFragment

    private val item: NamedValue

    init {
        params = fragment
        item = namedValue
    }

    override fun onTap() {
        val viewContext = context
        val menu = ContextMenuDialog2.createMenuDialog(viewContext!!, RenderContext.defaultInstance, DialogStyle.defaultStyle)
        // The symbol copy entry (id 0) appears only in the OTHER input mode, and only for values
        // that carry a unit.
        if (SessionController.currentSession()!!.getInputMode() === InputMode.OTHER && item.unit != null) {
            menu.createTextItem(viewContext, 0, R.drawable.ic_variable_copy_symbol_on_display, LineInfo.decode(""), this, false)
        }
        menu.createTextItem(viewContext, 1, R.drawable.ic_variable_copy_value_on_display, FormatSettings2.decodeXor(""), this, false)
        menu.addDivider(viewContext, false)
        // Offer removal for favourites, otherwise offer adding
        if (AppSettings.indexOfKey(item.name) != -1) {
            menu.createTextItem(viewContext, 3, R.drawable.ic_dislike, LineInfo.decode(""), this, false)
        } else {
            menu.createTextItem(viewContext, 2, R.drawable.ic_like, FormatSettings2.decodeXor(""), this, false)
        }
        menu.showBelow(this, true, true)
    }

    /**
     * Item ids 0 to 3 reach handleAction unchanged, so their meaning lives in the fragment;
     * returning true marks the selection as handled.
     */
    override fun onItemSelected(itemId: Int, data: Any?): Boolean {
        Analytics.logEvent("" + itemId)
        params.handleAction(itemId, item)
        return true
    }

    override fun hasFill(): Boolean {
        return false
    }
}
