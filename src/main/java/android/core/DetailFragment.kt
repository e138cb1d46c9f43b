/*
 * A base fragment for a master/detail screen whose role depends on whether the activity is in
 * dual-pane mode. It can wrap content in padded layout outside the default screen format. It opens
 * detail fragments either beside the master or in place of it. In single-pane mode it sets the
 * action bar title from the activity.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import app.syredex.view.MasterDetailActivity

import cz.syredex.pro.R

/*
 * Fragment oblasti detailu. Na telefonu a tabletu vystupuje v roli
 * mastera nebo detailu - to co je právě master/detail se rozhoduje
 * dle aktuálního stavu (DualPane)
 */
open class DetailFragment : Fragment() {
    fun wrapInScrollLayout(child: View, topPadding: Int, bottomPadding: Int, asFrame: Boolean): View? {
        // In the default screen format the child is returned unchanged, with no padding or
        // wrapper.
        if (Cfg.format == ScreenMode.DEFAULT) return child
        val a = activity
        val ui = UiHelper
        val marginPx = ui.dpToPx(UiDefaults.LIST_PADDING.toFloat()).toInt()
        val verticalPadding = ui.dpToPx(UiDefaults.FORM_PADDING.toFloat()).toInt()
        // The form padding is applied to the child's top and bottom, and the list padding to the
        // outer layout's left and right.
        child.setPadding(0, verticalPadding, 0, verticalPadding)
        val wrapper: View = wrap(a, child, topPadding, bottomPadding, asFrame)
        val layout = LinearLayout(a)
        layout.setPadding(marginPx, 0, marginPx, 0)
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(wrapper, lp)
        return layout
    }

    fun showDetail(id: String?) {
        if (requireActivity().isFinishing) return
        val a = activity as MasterDetailActivity
        val detail = a.createDetailFragment(id)
        val ft: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        if (a.isDualPane) {
            // In dual pane the detail replaces the detail container and no back-stack entry is
            // added, so Back does not step through earlier details.
            ft.replace(R.id.detail_fragment, detail)
        } else {
            // In single pane the detail takes the master's place with slide animations and a
            // back-stack entry, so Back pops to the master with the reverse slides.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            ft.replace(R.id.master_fragment, detail)
            ft.addToBackStack(null)
        }
        ft.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val a = activity as MasterDetailActivity
        // Only in single pane does this fragment fill the whole screen, so only then is the action
        // bar title set here.
        if (!a.isDualPane) {
            val ab = a.getSupportActionBar()
            ab!!.title = a.title
        }
        return null
    }

    companion object : ViewWrapper()
}
