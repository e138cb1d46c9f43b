/*
 * HistoryAdapter fills a list from two parallel arrays held by HistoryDialogFragment. The entry
 * types pick the kind of row, and the entries supply its content. The types array is also the
 * adapter's item list, so it sets the row count. Rows come from HistoryDialogFragment.createRow,
 * with a header text only on the first row of each run of equal types. A null entry yields a
 * disabled row, both through isEnabled and through the last createRow argument.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class HistoryAdapter(private val dialogFragment: HistoryDialogFragment, context: Context?) : ArrayAdapter<Any?>(
    context!!, android.R.layout.simple_selectable_list_item, HistoryDialogFragment.getEntryTypes(
        dialogFragment
    )!!
) {
    /**
     * A row is selectable only when its entry is non-null. areAllItemsEnabled returns false, so
     * the list asks this method for each row.
     */
    override fun isEnabled(position: Int): Boolean {
        val entries = HistoryDialogFragment.getEntries(dialogFragment)!!
        return entries[position] != null
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // buildItemView yields null for types other than 1, 2 and 3, and the !! then throws.
        return buildItemView(position, convertView, parent)!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position, convertView, parent)!!
    }

    /**
     * A new group starts at position 0 or wherever the type differs from the previous row's type.
     * For example, types 1, 1, 3 start groups at positions 0 and 2.
     */
    fun isNewGroup(position: Int): Boolean {
        if (position == 0) {
            return true
        }
        val entryTypes = HistoryDialogFragment.getEntryTypes(dialogFragment)!!
        val current = entryTypes[position]
        val previousTypes = HistoryDialogFragment.getEntryTypes(dialogFragment)!!
        return current !== previousTypes[position - 1]
    }

    fun buildItemView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val entryTypes = HistoryDialogFragment.getEntryTypes(dialogFragment)!!
        // Types 1 and 2 treat the entry as text; type 3 treats it as a Node.
        val type = entryTypes[position] as Int?
        val entries = HistoryDialogFragment.getEntries(dialogFragment)!!
        val entry = entries[position]
        var header: String? = null
        var source: Node? = null
        var groupText: String?
        return when (type) {
            1 -> {
                // header is still null here, so later rows of a group get a null header text.
                groupText = if (isNewGroup(position)) {
                    StringFormatter.getMessage(LabelsStrings.decodeString(""))
                } else {
                    header
                }
                HistoryDialogFragment.createRow(
                    dialogFragment,
                    position,
                    groupText,
                    entry as String?,
                    null,
                    entry == null
                )
            }

            2 -> {
                // For type 2 the header key depends on whether the session mode is PRIMARY.
                if (isNewGroup(position)) {
                    val parser = SessionController.getInstance()!!
                    val key: String =
                        if (parser.getMode() == CalcMode.PRIMARY) StringsResources.decodeString(
                            ""
                        ) else LabelsStrings.decodeString("")
                    header = StringFormatter.getMessage(key)
                }
                HistoryDialogFragment.createRow(
                    dialogFragment,
                    position,
                    header,
                    entry as String?,
                    null,
                    entry == null
                )
            }

            3 -> {
                // Type 3 passes the entry as the node source and no text.
                source = entry as Node?
                groupText = if (isNewGroup(position)) {
                    StringFormatter.getMessage(StringsResources.decodeString(""))
                } else {
                    header
                }
                HistoryDialogFragment.createRow(
                    dialogFragment,
                    position,
                    groupText,
                    null,
                    source,
                    source == null
                )
            }

            else -> null
        }
    }
}
