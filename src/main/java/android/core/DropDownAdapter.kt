/*
 * Shows ItemCatalog items in a list or spinner. Each row is a fresh TextView whose text is the
 * item's wrapped label, looked up through StringFormatter. CategoryListFragment.createItemView
 * then wraps the TextView, using the row's position and the adapter's total count.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class DropDownAdapter(
    @JvmField val fragment: CategoryListFragment,
    context: Context?
) : ArrayAdapter<ValueHolder?>(
    context!!,
    android.R.layout.simple_selectable_list_item,
    ItemCatalog.items!!
) {
    /**
     * getView and getDropDownView both call this method, so closed rows and dropdown entries look
     * the same. convertView is ignored, so every call builds a new view.
     */
    fun createView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = fragment.activity
        val baseTextView = TextView(context)
        baseTextView.text = StringFormatter.getMessage(
            ItemCatalog.wrapLabel(getItem(position)!!.value)
        )
        baseTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        return CategoryListFragment.createItemView(fragment, baseTextView, position, count, false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }
}
