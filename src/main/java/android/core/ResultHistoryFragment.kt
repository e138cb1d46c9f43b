/*
 * Builds a ListView backed by FilterSpinnerAdapter, opens the detail for a row when it is tapped,
 * and returns the list wrapped in a DetailSplitLayout. The list's scroll state is captured in
 * onPause and restored in the next onCreateView. That state lives only in a field, so it survives
 * view recreation within the same fragment instance but is not written to the saved-instance
 * Bundle.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView

class ResultHistoryFragment : DetailFragment() {
    private var listView: ListView? = null
    private var listState: Parcelable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireActivity()
        val view = ListView(context)
        listView = view
        view.setAdapter(FilterSpinnerAdapter(this, context))
        listView!!.setDividerHeight(0)
        DialogUtils.applyBackgroundColor(listView!!)
        // The row position is handed to showDetail as its decimal string, e.g. the fourth row
        // becomes "3".
        listView!!.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            showDetail(
                position.toString()
            )
        }
        // On the first creation no state has been saved yet, so the list starts at the top.
        if (listState != null) {
            listView!!.onRestoreInstanceState(listState!!)
        }
        return DetailSplitLayout(context, listView!!, java.lang.Boolean.FALSE)
    }

    override fun onPause() {
        // Saved before super.onPause so it is taken while the list still holds its current scroll
        // position.
        listState = if (listView != null) (listView as AbsListView).onSaveInstanceState() else null
        super.onPause()
    }

    /** Wraps the rows of the list with a divider (see [ViewWrapper]). */
    companion object : ViewWrapper()
}
