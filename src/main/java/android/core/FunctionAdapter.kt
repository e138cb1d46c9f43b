/*
 * Adapts a list of KeyFunction entries for a spinner, building each row in code instead of from
 * the layout resource passed to ArrayAdapter. createItemView stacks a title bar over a
 * description. The title comes from NameFormatter.resolveTitle, and when a callback is given, an
 * ItemActionsDialog for that position sits to its right. getView returns this row as it is, while
 * getDropDownView wraps it in an extra padded layout. FunctionAdapter is only another name for the
 * same class.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cz.syredex.pro.R

/**
 * A null context or list throws at construction through the !! assertions, while a null callback
 * only leaves out the per-row action view.
 */
open class VariableSpinnerAdapter(context: Context?, val callback: ItemActionListener?, list: List<KeyFunction?>?) : ArrayAdapter<KeyFunction?>(context!!, android.R.layout.simple_spinner_item, list!!) {

    fun createItemView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Vytvorime nazev a popis polozky, pripadne s tlacitky akci vpravo
        val item = getItem(position)
        val fLayout = LinearLayout(context)
        fLayout.orientation = LinearLayout.VERTICAL
        // Divides the float before truncating, so a dpToPx result of 45 gives 15 px above and
        // below.
        val padding = (UiHelper.dpToPx(15f) / 3).toInt()
        fLayout.setPadding(0, padding, 0, padding)

        val titleLayout = ConstraintLayout(context)
        val name = TextView(context)
        name.id = R.id.r
        // A null entry at this position throws here.
        name.text = NameFormatter.resolveTitle(item!!)
        name.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        titleLayout.addView(name)

        if (callback != null) {
            val actions = ItemActionsDialog(callback, position, count)
            actions.id = R.id.vmb
            titleLayout.addView(actions)
        }

        // The constraints refer to the ids set above, so both children need those ids before
        // setConstraintSet applies the set; with a callback, the title stretches between the
        // parent's left edge and the action view.
        val titleBarLCS = ConstraintSet()
        titleBarLCS.constrainHeight(R.id.r, ConstraintSet.WRAP_CONTENT)
        titleBarLCS.constrainWidth(R.id.r, ConstraintSet.MATCH_CONSTRAINT)
        titleBarLCS.connect(R.id.r, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        if (callback != null) {
            titleBarLCS.constrainHeight(R.id.vmb, ConstraintSet.WRAP_CONTENT)
            titleBarLCS.connect(R.id.r, ConstraintSet.RIGHT, R.id.vmb, ConstraintSet.LEFT, 0)
            titleBarLCS.connect(R.id.vmb, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        }
        titleLayout.setConstraintSet(titleBarLCS)
        fLayout.addView(titleLayout)


        // Popis polozky
        val info = TextView(context)
        info.text = NameFormatter.resolveDescription(item)
        info.setTextAppearance(context, android.R.style.TextAppearance_Small)
        fLayout.addView(info)

        val outer = fLayout

        return outer
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = createItemView(position, convertView, parent)

        // Pridame kolem polozky volne misto
        val padding = UiHelper.dpToPx(15f).toInt() / 2
        val outer = LinearLayout(context)
        outer.addView(item)
        outer.setPadding(padding, padding, padding, padding)
        return outer
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }
}

/** The spinner adapter of key functions under the name the dialogs use. */
typealias FunctionAdapter = VariableSpinnerAdapter
