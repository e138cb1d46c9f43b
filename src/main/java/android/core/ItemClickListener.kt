package android.core

import android.view.View
import android.widget.AdapterView

class ItemClickListener(
    val adapter: ResultListView

) : AdapterView.OnItemClickListener {
    /**
     * Toggles the clicked item while an action mode is active; otherwise
     * passes the position and view on to the adapter.
     *
     * @param parent   The AdapterView containing this item.
     * @param view     The View representing the clicked item.
     * @param position The position of the item in the adapter.
     * @param id       The row id of the item.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        synchronized(this) {
            if (adapter.actionMode != null) {
                adapter.toggleItemChecked(position)
            } else {
                adapter.copyItemAt(position, view)
            }
        }
    }
}
