/*
 * Shows the session's history items in a linear layout wrapped in a split layout. refreshList
 * rebuilds the container from SessionController on every call. It adds a ResultListView when there
 * are items, and a centered message otherwise. setBase, setMode and setItems store their value and
 * then rebuild. Base, mode and whether the list's action mode was active are saved with the
 * instance state, then restored in onCreateView before the first rebuild.
 */
package android.core

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cz.syredex.pro.R

class HistoryFragment : Fragment() {
    private var mode: Filter = Filter.DEFAULT
    var pendingSelectionReset: Boolean = false

    var adapter: ResultListView? = null
    var history: MutableList<Any> = mutableListOf()
    private var base: BufferSign = BufferSign.DEFAULT

    private fun isEnabled(): Boolean = true

    var container: LinearLayout? = null

    fun refreshList() {
        // Does nothing until onCreateView has created the container.
        val c = container ?: return
        if (c.childCount > 0) {
            c.removeAllViews()
        }
        val parser = SessionController.getInstance()!!
        history = parser.getHistoryItems(false, true) as MutableList<Any>
        if (history.size > 0) {
            val adapter: ResultListView =
                ResultListView(requireActivity(), history as MutableList<HistoryItem>)
            this.adapter = adapter

            adapter.setFlagSet(isEnabled())
            adapter.setMode(RenderContext.DEFAULT)
            // Selects the last entry, index size - 1, so with 5 items position 4 is selected.
            adapter.setSelection(history.size - 1)
            adapter.setActionModeReady(true)

            c.addView(adapter)
        } else {
            val textView = TextView(activity)
            textView.setTextAppearance(
                activity,
                R.style.TextAppearance_AppCompat_Medium
            )
            textView.setText(StringFormatter.getMessage(ValueCell.decodeText("")))
            textView.gravity = Gravity.CENTER
            textView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            c.addView(textView)
        }
    }

    fun setBase(nBase: BufferSign) {
        this.base = nBase
        refreshList()
    }

    fun setMode(newMode: Filter) {
        this.mode = newMode
        refreshList()
    }

    fun restoreState(state: Bundle) {
        try {
            val bsText = state.getString("")
            if (bsText != null) this.base = BufferSign.valueOf(bsText)
            val modeText = state.getString("")
            if (modeText != null) this.mode = Filter.valueOf(modeText)
            val state3 = state.getBoolean("")
            pendingSelectionReset = state3
        } catch (e: OutOfMemoryError) {
            System.gc()
            history.clear()
            System.gc()
        }
    }

    fun setItems(list: ArrayList<Any>) {
        history = list
        refreshList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.instance.log(ValueCell.decodeText(""))
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
        val layout = LinearLayout(activity)
        this.container = layout
        DialogUtils.instance.applyBackgroundColor(layout)
        refreshList()
        // Runs after refreshList, so it acts on the adapter just built. With no history and no
        // earlier adapter, nothing happens.
        if (pendingSelectionReset) {
            adapter?.startSelection(false)
        }

        val scrollView = DetailSplitLayout(requireActivity(), this.container!!, false)
        return scrollView
    }

    override fun onSaveInstanceState(output: Bundle) {
        output.putString("", base.name)
        output.putString("", mode.name)
        // Saves whether action mode is active, which is read back as pendingSelectionReset; false
        // when no adapter exists.
        output.putBoolean("", adapter?.isActionModeActive() ?: false)
    }
}
