/*
 * Creates a converter fragment with a group id argument and loads the value cells it lists. Id 0
 * yields one cell per saved category, with no duplicates; any other id yields the unselected items
 * of group id - 1.
 */
package android.core

import android.os.Bundle

class GroupFragmentFactory {
    fun newGroupFragment(groupId: Int): ConverterFragment {
        // -1 is stored as 0, so it opens the same category list as id 0.
        val id = if (groupId == -1) 0 else groupId
        val fragment = ConverterFragment()
        val args = Bundle()
        args.putInt("groupId", id)
        fragment.setArguments(args)
        return fragment
    }

    fun loadItems(id: Int): MutableList<ValueCell> {
        val items = ArrayList<ValueCell>()
        if (id == 0) {
            val categories = AppSettings.getCategories()!!
            for (category in categories) {
                val item = InputCache.getValueCell(category!!.first!!)
                // contains compares with equals, so categories that give equal cells add only one
                // row.
                if (!items.contains(item)) items.add(item)
            }
        } else {
            for (item in (InputCache.getGroups()[id - 1] as NamedItems).items) {
                if (!item.selected) items.add(item)
            }
        }
        return items
    }
}
