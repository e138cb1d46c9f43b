/*
 * Builds a ListView of ItemCatalog entries, with rows supplied by DropDownAdapter, inside a
 * DetailSplitLayout, and passes a clicked entry's value to showDetail. The list's scroll state is
 * saved to a field in onPause and restored when the view is rebuilt.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

/**
 * Displays the items of [ItemCatalog] in a list.
 * A click shows the detail of the chosen item.
 */
@Suppress("EmptyMethod")
class CategoryListFragment : DetailFragment() {
    companion object : ViewWrapper()

    private var listView: ListView? = null
    private var savedListState: Parcelable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val activity = requireActivity()

        listView = ListView(activity).apply {
            UiStyles.applyBackgroundColor(this)
            adapter = DropDownAdapter(this@CategoryListFragment, activity)
            dividerHeight = 0
            onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position: Int, _ ->
                    val items = ItemCatalog.items
                    showDetail(
                        (items[position] as ValueHolder).value
                    )
                }
        }

        // This is only set after an earlier onPause, and lives in the fragment instance, not in
        // the Bundle.
        if (savedListState != null) {
            listView!!.onRestoreInstanceState(savedListState)
        }

        return DetailSplitLayout(activity, listView!!, false)
    }

    override fun onPause() {
        savedListState = listView?.onSaveInstanceState()
        super.onPause()
    }
}
