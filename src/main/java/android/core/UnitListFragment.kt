/*
 * Lists units in a ListView with the dialog background colour and a SettingsAdapter; tapping a row
 * passes the page key at that position from Slider.pages to showDetail.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.FragmentActivity

/**
 * Fragment listing units.
 */
class UnitListFragment : DetailFragment() {
    /**
     * Set in onCreateView; null before the first view is created.
     */
    var listView: ListView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val activity: FragmentActivity = requireActivity()!!
        val list = ListView(activity).also { listView = it }

        val dialogUtils = DialogUtils
        dialogUtils.applyBackgroundColor( list)

        this.listView!!.adapter = SettingsAdapter(this)
        // Zero height removes the dividers ListView draws between rows.
        this.listView!!.dividerHeight = 0
        (this.listView!!).setOnItemClickListener { _, _, position, _ ->
            (this@UnitListFragment as DetailFragment).showDetail(
                Slider.pages.pageKey(position)
            )
        }
        return DetailSplitLayout(activity, this.listView!!, false)
    }

    /** Wraps the rows of the list with a divider (see [ViewWrapper]). */
    companion object : ViewWrapper()
}
