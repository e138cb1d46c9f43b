/*
 * Builds rows through the parent adapter, then passes each row to AppHost's setEnabledRecursive
 * along with the checked state of the host dialog's custom option.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup

class CheckableListAdapter(private val host: LayoutChoiceDialog, context: Context, values: MutableList<ButtonState>) :
	FunctionAdapter(context, null, values) {
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val row = super.getView(position, convertView, parent)

		// The !! throws when the dialog has no custom option.
		val checkItem = LayoutChoiceDialog.getCustomOption(host)!!
		val checked = checkItem.isChecked()
		AppHost.instance.setEnabledRecursive(row, checked)

		return row
	}
}
