/*
 * Feeds a spinner whose list is one fixed first entry followed by one entry per table in
 * PhysicalConstantsTable.tables. getView and getDropDownView both build a fresh view through
 * createItemView, so the closed spinner and its open list look the same. Each built view is then
 * handed to ResultHistoryFragment.createItemView along with its position, the total count and a
 * first-entry flag, and that call's result is what the spinner shows.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.syredex.pro.R

class FilterSpinnerAdapter(val fragment: ResultHistoryFragment, context: Context?) : ArrayAdapter<Any>(context!!, android.R.layout.simple_selectable_list_item, PhysicalConstantsTable.tables) {

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)
	}

	/**
	 * No view is recycled: convertView is ignored, and a new TextView (plus a RelativeLayout for
	 * the first entry) is built on every call.
	 */
	fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
		val activity: FragmentActivity? = fragment.getActivity()
		val label: String
		var view: View
		if (position == 0) {
			label = Messages.getMessage(ValueCell.decodeText(""))
		} else {
			// Position 0 is the synthetic entry, so position p maps to table p - 1. With 3 tables,
			// position 2 shows table index 1.
			val table = getItem(position - 1) as SubstanceTable
			label = Messages.getMessage(table.name)
		}

		val textView = TextView(activity)
		view = textView
		textView.setText(label)
		textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)

		// The first entry carries an icon aligned to the right of its label
		if (position == 0) {
			val layout = RelativeLayout(activity)
			var params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT)
			params.addRule(RelativeLayout.CENTER_VERTICAL)
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
			// The label stops left of the icon with id c3, so a long label cannot run under the
			// icon.
			params.addRule(RelativeLayout.LEFT_OF, R.id.c3)

			layout.addView(view, params)
			view = layout

			val icon = TextView(activity)
			icon.id = R.id.c3
			icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
			icon.setPadding(0, 0, 0, 0)

			params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT)
			params.addRule(RelativeLayout.CENTER_VERTICAL)
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
			layout.addView(icon, params)
		}

		return ResultHistoryFragment.createItemView(fragment, view, position, getCount(),
			position == 0)
	}

	override fun getCount(): Int {
		// One more than the table count, which makes room for the synthetic entry at position 0.
		return PhysicalConstantsTable.tables.size + 1
	}

}
