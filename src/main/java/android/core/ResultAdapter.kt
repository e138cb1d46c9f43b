/*
 * Supplies rows for a converter fragment's list of value cells, building a new view for every
 * position in both the drop-down and the main view, without reusing convertView. Each row is a
 * vertical container around a relative layout. The unit symbol sits on the left, and the localized
 * name, parsed as HTML, sits beside it; the layout is passed through DetailFragment.wrap. When the
 * fragment's position is 0, a star icon is pinned to the right and the name is kept to its left.
 */
package android.core

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.syredex.pro.R

class ResultAdapter(@JvmField val fragment: ConverterFragment, context: Context, unitsList: List<ValueCell>) :
    ArrayAdapter<ValueCell?>(context, android.R.layout.simple_selectable_list_item, unitsList) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }

    fun buildItemView(position: Int): View {
        val context: FragmentActivity? = fragment.activity
        val cf = getItem(position)!!
        // Every row except the last gets 5 dp of bottom padding, so rows are spaced apart with no
        // gap after the final one.
        val isLast = position == count - 1
        val container = LinearLayout(context)
        StringDecoder.requireView(container, true)
        container.setOrientation(LinearLayout.VERTICAL)
        // Side padding is 10 dp for any format other than the DEFAULT mode, which gets none.
        val horizontalPadding =
            if (ConstantDescriptor.getFormat() !== Mode2.DEFAULT)
                AppHost.instance.dpToPx(10f).toInt()
            else 0
        val dp5 = AppHost.instance.dpToPx(5f).toInt()
        container.setPadding(
            horizontalPadding, 0, horizontalPadding, if (isLast) 0 else dp5
        )

        val relative = RelativeLayout(context)
        StringDecoder.requireView(relative, true)


        val symbolView = CustomTextView(context, RenderContext.DEFAULT)
        symbolView.setId(R.id.c1)
        symbolView.setText(formatLabel(cf.unit))
        symbolView.setPadding(dp5, dp5, dp5 * 2, dp5 * 2)
        symbolView.setTextSize(android.R.attr.textAppearanceLarge)
        var params: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        relative.addView(symbolView, params)


        // Position 0 of the fragment adds the star column and the rule that keeps the name clear
        // of it.
        val favorites = fragment.getPosition() == 0
        val unitNameView = TextView(context)
        unitNameView.setId(R.id.c2)
        unitNameView.setText(Html.fromHtml(Language.getMessage(cf.name)))
        unitNameView.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        unitNameView.setGravity(Gravity.CENTER_HORIZONTAL)
        params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // RIGHT_OF c1 keeps the name from overlapping the symbol. LEFT_OF c3 is added only when a
        // view with that id is added below.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.c1)
        if (favorites) params.addRule(RelativeLayout.LEFT_OF, R.id.c3)
        relative.addView(unitNameView, params)

        val nameView = DetailFragment.wrap(context, relative, position, count, false)


        if (favorites) {
            val favoriteStar = TextView(context)
            favoriteStar.setId(R.id.c3)
            favoriteStar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
            favoriteStar.setPadding(AppHost.instance.dpToPx(5f).toInt(), 0, 0, 0)
            params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            relative.addView(favoriteStar, params)
        }

        container.addView(nameView)

        return container
    }

    /**
     * Returns the label unchanged; symbol text passes through here before it is shown.
     */
    fun formatLabel(label: String): String {
        return label
    }
}
