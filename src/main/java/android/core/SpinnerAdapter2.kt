/*
 * ArrayAdapter of Int items that renders the closed spinner and its dropdown rows the same way,
 * through createItemView. Each label is Messages.getMessage of the prefix joined with the item.
 * Because prefix is mutable, labels change on the next redraw.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import cz.syredex.pro.R

class SpinnerAdapter2(
    val owner: Slider, context: Context?, val items: Array<Int>,
    var prefix: String) : ArrayAdapter<Int>(context!!, android.R.layout.simple_spinner_item, items) {

    fun createItemView(pos: Int, view: View?, parent: ViewGroup): View {
        // The context comes from the owner's activity, not from the adapter's constructor context.
        val context = owner.getActivity()
        // A new TextView is created on every call, and convertView is never reused.
        val tv = TextView(context)

        // Vykreslení textu položky
        val left = "${prefix}${items[pos]}"
        tv.text = Messages.getMessage(left)
        tv.setTextAppearance(context, R.style.spinner_item_style)

        // Padding kolem textu
        val padding = UiHelper.getInstance().dpToPx(8f).toInt()
        tv.setPadding(padding, padding, padding, padding)

        return tv
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }
}
