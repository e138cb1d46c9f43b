/*
 * Supplies the rows of the settings page list. The row count comes from Slider.pages. Each row
 * stacks a medium-size title over a small summary, both looked up from the page key for that
 * position, and UnitListFragment.createItemView then wraps the row.
 */
package android.core

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

class SettingsAdapter(@JvmField val fragment: UnitListFragment) : BaseAdapter() {
    override fun getCount(): Int {
        return Slider.pages.pageCount()
    }

    /**
     * Items are identified by position alone, so getItem and getItemId both return it.
     */
    override fun getItem(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val activity = fragment.activity
        // Six density-independent pixels, converted to pixels, set the gap below the title.
        val dp6 = AppHost.instance.dpToPx(6f).toInt()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val titleText = TextView(activity)
        titleText.text = Slider.pages.titleOf(Slider.pages.pageKey(position))
        titleText.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        titleText.setPadding(0, 0, 0, dp6)
        layout.addView(titleText)

        val summaryText = TextView(activity)
        summaryText.text = Slider.pages.summaryOf(Slider.pages.pageKey(position))
        summaryText.setTextAppearance(activity, android.R.style.TextAppearance_Small)
        layout.addView(summaryText)

        return UnitListFragment.createItemView(fragment, layout, position, count, false)
    }
}
