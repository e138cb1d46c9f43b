package android.core

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView

/** The list of keyboards shown on the settings page when no section is chosen. */
class ExpressionAdapterView(context: Context?, private val keys: Any?) : ListView(context) {
    private val adapter = ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, ArrayList())

    init {
        setAdapter(adapter)
        refresh()
    }

    /** Lists the keyboards again. */
    fun refresh() {
        adapter.clear()
        val items = when (keys) {
            is Iterable<*> -> keys.toList()
            is Array<*> -> keys.toList()
            else -> emptyList()
        }
        for (item in items) {
            adapter.add(if (item is ButtonState) NameFormatter.resolveTitle(item) else item.toString())
        }
        adapter.notifyDataSetChanged()
    }
}
