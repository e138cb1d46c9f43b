/*
 * Builds a padded vertical layout holding a header and a TextIconView, which it stores in the
 * inherited listener field. It then shows, as that view's subtitle, the unit of the item at
 * selectedIndex among the items for this fragment's position. The index comes from the fragment
 * arguments when the fragment is created, and resetSelection can reset it later. openValueEdit
 * dereferences listener with !!, so resetSelection must not run before onCreateView has assigned
 * listener.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import app.syredex.view.conversions.ConversionsActivity

class ConversionListFragment : ConversionFragment() {

    @JvmField
    var selectedIndex: Int = 0

    private fun openValueEdit() {
        val items = ConverterFragment.getItems(position)
        // An index past the end leaves the subtitle untouched; with 3 items, selectedIndex 3 does
        // nothing.
        if (selectedIndex < items.size) {
            val mode = SessionController.instance!!.getDisplayMode()
            val item = items[selectedIndex]
            // The unit is shown unless the session display mode is Alignment.NONE, in which case
            // the subtitle is cleared.
            listener!!.setSubtitle(if (mode != Alignment.NONE) item!!.unit else null, false)
        }
    }

    fun resetSelection(recreate: Boolean, force: Boolean) {
        // Only force true with recreate false keeps the current index; every other combination
        // goes back to item 0.
        if (recreate || !force) {
            selectedIndex = 0
        }
        openValueEdit()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so the selection then starts at the first
            // item.
            selectedIndex = requireArguments().getInt("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val activity = getActivity() as ConversionsActivity
        super.onCreateView(inflater, container, bundle)
        val layout = LinearLayout(activity)
        val padding = UiHelper.instance.dpToPx(10f).toInt()
        val topPadding = UiHelper.instance.dpToPx(10f).toInt()
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, topPadding, padding, 0)
        DialogHelper2.instance.applyBackgroundColor(layout)
        val header = DialogHelper2.instance.addHeaderText(layout, "", false, false)!!
        header.setOnTouchListener(ReleaseTouchListener(this))
        listener = TextIconView(activity, ColorKeys.SECONDARY)
        listener!!.setIconShown(false)
        listener!!.setBehavior(ElementAlign.CENTER)
        listener!!.setClickListener(ConversionItemListener(this))
        // These run after listener is assigned just above, because openValueEdit needs listener to
        // be non-null.
        refreshResult()
        openValueEdit()
        layout.addView(listener)
        return layout
    }

    companion object {

    }
}
