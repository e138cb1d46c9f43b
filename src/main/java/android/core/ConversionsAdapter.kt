/*
 * Fills a list with conversion rows: for each ValueCell the adapter converts the activity's
 * current input from the host fragment's selected unit into that cell and builds a row showing the
 * unit, the cell's name, like controls and the converted value or an error text. getView and
 * getDropDownView both call createRow, so convertView is never reused and each call builds a new
 * view tree. The host fragment supplies the selected unit, the position flag, sharedCount and the
 * final value conversion, and the activity supplies the input.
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

import app.syredex.view.conversions.ConversionsActivity

import cz.syredex.pro.R

import java.math.BigDecimal

/**
 * A null context or list throws NullPointerException at construction, because both are forced
 * non-null for ArrayAdapter.
 */
class ConversionsAdapter(
    val host: UnitListFragment2,
    context: Context?,
    list: List<ValueCell>?
) : ArrayAdapter<ValueCell>(context!!, android.R.layout.simple_selectable_list_item, list!!) {

    /**
     * Works in stages: convert the number, build a header with unit, name and like controls, build
     * a value line, then pass the row to DetailFragment.Companion.wrap inside an outer padded
     * layout.
     */
    fun createRow(position: Int): View {
        val activity = host.activity as ConversionsActivity
        val flags = host.position
        val item = getItem(position)!!
        val isLast = position == count - 1

        var result: BigDecimal? = null
        var error: CalcException? = null
        try {
            // Only CalcException is caught, so a null inputValue or selectedUnit throws
            // NullPointerException out of createRow; on a CalcException result stays null and the
            // value line later shows the error text.
            result = DecimalMath.instance.checkRange(activity.inputValue!!)
            result = DecimalMath.instance.convertScale(result, host.selectedUnit!!, item)
        } catch (e: CalcException) {
            result = null
            error = e
        }

        val dp10 = AppHost.instance.dpToPx(10f).toInt()
        val dp5 = AppHost.instance.dpToPx(5f).toInt()
        val dp5x2 = dp5 * 2

        val mainLayout = LinearLayout(activity).also {
            StringDecoder.requireView(it, true)
            it.orientation = LinearLayout.VERTICAL
            // The last row gets no bottom padding here and dp5 on its value line, other rows get
            // dp5 here and dp5x2 there; with count 5, only position 4 is last.
            it.setPadding(dp10, 0, dp10, if (isLast) 0 else dp5)
        }

        val rowLayout = LinearLayout(activity).also {
            StringDecoder.requireView(it, true)
            it.orientation = LinearLayout.VERTICAL
        }

        RelativeLayout(activity).also {
            StringDecoder.requireView(it, true)

            val textView = CustomTextView(activity, RenderContext.default)
            textView.id = R.id.c1
            textView.setText(passThrough(item.unit))
            textView.setPadding(dp5, dp5, dp5x2, dp5x2)
            textView.setTextSize(android.R.attr.textAppearanceLarge)

            val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            it.addView(textView, lp)

            // The extra like icon appears only when flags is 0 and the row is among the first
            // sharedCount rows; with sharedCount 3, rows 0 to 2 get it.
            val isSecondary = flags == 0 && position < host.sharedCount

            val nameText = TextView(activity)
            nameText.id = R.id.c2
            nameText.text = Html.fromHtml(StringFormatter.getMessage(item.name))
            nameText.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            nameText.gravity = Gravity.CENTER_HORIZONTAL

            val lp2 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp2.addRule(RelativeLayout.CENTER_VERTICAL)
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp2.addRule(RelativeLayout.RIGHT_OF, R.id.c1)

            // The name is centred between the unit text and the nearest control on its right,
            // which is c3 when the icon exists and the like button c4 otherwise.
            if (isSecondary) {
                lp2.addRule(RelativeLayout.LEFT_OF, R.id.c3)
            } else {
                lp2.addRule(RelativeLayout.LEFT_OF, R.id.c4)
            }

            it.addView(nameText, lp2)

            if (isSecondary) {
                val likeText = TextView(activity)
                likeText.id = R.id.c3
                likeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
                likeText.setPadding(AppHost.instance.dpToPx(5f).toInt(), 0, 0, 0)

                val likeLp = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                likeLp.addRule(RelativeLayout.CENTER_VERTICAL)
                likeLp.addRule(RelativeLayout.LEFT_OF, R.id.c4)
                it.addView(likeText, likeLp)
            }

            val likeItem = LikeButtonItem(host, host.selectedUnit!!.name, item.name)
            likeItem.id = R.id.c4

            val likeParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            likeParams.addRule(RelativeLayout.CENTER_VERTICAL)
            likeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            it.addView(likeItem, likeParams)

            rowLayout.addView(it)
            likeItem.refreshColor()
        }

        LinearLayout(activity).also {
            StringDecoder.requireView(it, true)
            it.setPadding(0, 0, 0, if (isLast) dp5 else dp5x2)
            it.orientation = LinearLayout.HORIZONTAL

            LinearLayout(activity).also { inner ->
                StringDecoder.requireView(inner, true)
                inner.orientation = LinearLayout.VERTICAL

                val tiv = TextIconView(activity, RenderContext.default)
                var node: Node? = null
                // This conversion runs only if the first one succeeded, so error is still null
                // here; a failure in toNode or convertValue replaces the value with the error
                // text.
                if (result != null) {
                    try {
                        node = Calculator.CellRules.toNode(result)
                        node = host.convertValue(node, item.kind)
                    } catch (e: CalcException) {
                        error = e
                        node = null
                    }
                }
                if (error == null) {
                    tiv.setData(node, false)
                } else {
                    tiv.setText(error.error.describe(), false)
                }
                tiv.setIconShown(false)
                tiv.setTheme(ElementAlign.DEFAULT)
                inner.addView(tiv)

                it.addView(inner)
                rowLayout.addView(it)
            }
        }

        // True only at position sharedCount - 1, e.g. position 2 when sharedCount is 3.
        val isLastShared = position == host.sharedCount - 1
        mainLayout.addView(
            DetailFragment.Companion.wrap(
                activity,
                rowLayout,
                position,
                count,
                isLastShared
            )
        )
        return mainLayout
    }

    /**
     * Returns its argument unchanged; the unit label goes through it before setText.
     */
    fun passThrough(value: String?): String? = value

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position)
    }
}
