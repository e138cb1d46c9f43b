/*
 * Supplies the rows of a conversion dropdown. Position 0 is a header row, and every later position
 * shows the name of the catalog conversion one index lower. getView and getDropDownView both call
 * createRow, which builds new views on each call. It puts a header's text to the left of an icon
 * and wraps every row in a padded LinearLayout through DetailFragment.wrapInScrollLayout.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cz.syredex.pro.R

// Adapter listing the conversions, preceded by an extra first row with an icon
class DropdownAdapter(
    private val listState: ConversionsFragment, context: Context?
) : ArrayAdapter<Any?>(
    context!!, android.R.layout.simple_selectable_list_item,
    ConversionCatalog.getConversions()
) {
    /**
     * The extra row is the header. For example, 5 catalog conversions give 6 rows.
     */
    override fun getCount(): Int {
        return 1 + ConversionCatalog.getConversions().size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position, convertView, parent)
    }

    /**
     * convertView is never reused. The views are built from the current activity, not from the
     * adapter's context.
     */
    fun createRow(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = UiHelper.getCurrentActivity()

        val textView = TextView(context)
        // Other rows index the catalog with position - 1, so position 3 shows conversion 2.
        textView.text = if (position == 0)
            StringFormatter.getMessage(
                StringPair.xorText(""),
            )
        else
            StringFormatter.getMessage((getItem(position - 1) as NamedItems?)!!.name)
        val metrics = UiDefaults

        textView.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        // Set paddings
        val bottomInset = UiHelper.dpToPx(metrics.getBottomInset().toFloat()).toInt()
        val leftInset = UiHelper.dpToPx(metrics.getEndInset().toFloat()).toInt()
        textView.setPadding(0, leftInset, 0, leftInset)

        var view: View = textView
        // In the header the text is bounded on the right by the icon view, so a long label cannot
        // run under the icon.
        if (position == 0) {
            val layout = RelativeLayout(context)
            ViewHelper.requireView(layout, true)

            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.LEFT_OF, R.id.c3)
            layout.addView(textView, params)

            val buttonView = TextView(context)
            // This id has to match the LEFT_OF rule given to the header text.
            buttonView.id = R.id.c3
            buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
            buttonView.setPadding(0, 0, 0, 0)

            val params2 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params2.addRule(RelativeLayout.CENTER_VERTICAL)
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layout.addView(buttonView, params2)

            view = layout
        }

        val layout = LinearLayout(context)
        ViewHelper.requireView(layout, true)
        layout.setPadding(bottomInset, 0, bottomInset, 0)

        // The position, the row count and the header flag are passed so wrapInScrollLayout can
        // treat the header row differently.
        layout.addView(
            DetailFragment.wrapInScrollLayout(
                context, view, position, getCount(), position == 0
            )
        )

        return layout
    }
}
