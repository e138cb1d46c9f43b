/*
 * Shows the conversion groups as a list inside a DetailSplitLayout and, when a row is tapped,
 * opens that group through showConversion using fragments built by ConversionsActivity. The list's
 * scroll state is saved into listState in onPause and restored the next time the view is created,
 * so coming back to the fragment keeps the list where it was.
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

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.syredex.view.conversions.ConversionsActivity

import cz.syredex.pro.R

/**
 * Conversions fragment
 */
class ConversionsFragment : Fragment() {
    var listState: Parcelable? = null
    var listView: ListView? = null

    /**
     * Show conversion
     *
     * @param i position of the chosen conversion group
     */
    fun showConversion(i: Int) {
        // requireActivity throws if the fragment is detached; a finishing activity gets no
        // transaction at all.
        if (requireActivity()!!.isFinishing) {
            return
        } else {
            var activity = getActivity() as ConversionsActivity
            val fragment = activity.createUnitsFragment(i)
            val supportFragmentManager = activity.getSupportFragmentManager()
            val fragTransaction = supportFragmentManager.beginTransaction()
            // When getLayoutMode returns 3, all three panes are replaced, each in its own
            // transaction, with index 0 as the starting unit for the value and target panes;
            // otherwise the group list is swapped for the units fragment with slide animations.
            if (activity.getLayoutMode() == 3) {
                fragTransaction.replace(R.id.unit_from_fragment, fragment)
                fragTransaction.commit()
                val fragTransaction2 = supportFragmentManager.beginTransaction()
                fragTransaction2.replace(R.id.value_fragment, activity.createValueFragment(i, 0))
                fragTransaction2.commit()
                val fragTransaction3 = supportFragmentManager.beginTransaction()
                fragTransaction3.replace(R.id.unit_to_fragment, activity.createUnitToFragment(i, 0))
                fragTransaction3.commit()
            } else {
                fragTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                fragTransaction.replace(R.id.group_fragment, fragment)
                // Being on the back stack lets Back undo the slide and show the group list again.
                fragTransaction.addToBackStack(null)
                fragTransaction.commit()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        Logger.instance.log(SensorStrings.decodeString(""))
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity: FragmentActivity = getActivity()!!
        val activity1 = activity as ConversionsActivity
        super.onCreateView(inflater, container, savedInstanceState)
        // Only layout mode 1 sets the action bar title; the cast above throws if the host is not a
        // ConversionsActivity.
        if ( activity1.getLayoutMode() == 1) {
            val supportActionBar: ActionBar = activity1.getSupportActionBar()!!
            supportActionBar.setTitle(activity1.getTitle())
        }
        val activity2 = getActivity()
        ListStyler.style(ListView(activity2).also { listView = it }, true)
        listView!!.setAdapter(DropdownAdapter(this, activity2))
        var listView1 = listView!!
        listView1.setDividerHeight(0)
        val adapterView: AdapterView<*> = this.listView!!


        adapterView.setOnItemClickListener { _, _, i, _ ->
            (this@ConversionsFragment).showConversion(i)
        }
        // listState is null on the first creation, so the list then starts at the top.
        if (listState != null) {
            val absList: AbsListView = listView!!
            absList.onRestoreInstanceState(listState!!)
        }
        val list = listView!!
        return DetailSplitLayout(activity1, list, false)!!
    }

    override fun onPause() {
        // If no view was ever created, listState is cleared to null.
        listState = if (listView != null) listView!!.onSaveInstanceState() else null
        super.onPause()
    }

    companion object
}
