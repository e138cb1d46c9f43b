/*
 * Builds each row of the result list as a horizontal layout: a label from ChoiceListView.slots on
 * the left, and on the right a themed panel showing the item evaluated exactly in the current
 * session. If the evaluation fails, the panel shows the error message instead. getView and
 * getDropDownView both build a new view every time, without reusing convertView.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import java.math.BigDecimal

class ResultListAdapter(
    val host: ChoiceListView,
    context: Context,
    list: List<TreeNode?>
) : ArrayAdapter<TreeNode?>(context, android.R.layout.simple_list_item_1, list) {

    fun buildItemView(position: Int): View {
        val ui = UiHelper.instance
        val activity: FragmentActivity = ui.currentActivity!!
        val session = SessionController.current()!!
        val state = session.getModelState()
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        val view = TextView(activity)
        view.text = ChoiceListView.slots.getEntryText(position)
        view.setTextAppearance(activity, android.R.style.TextAppearance_Large)
        view.minimumWidth = ui.dpToPx(25.0f).toInt()
        view.gravity = android.view.Gravity.CENTER
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.rightMargin = ui.dpToPx(5.0f).toInt()
        layout.addView(view, params)

        val colorKey = ColorKeys.LIST
        val panel = DividerLinearLayout(activity, colorKey)
        panel.orientation = LinearLayout.VERTICAL
        // Every row but the last gets bottom padding inside its panel, which spaces the panels
        // apart.
        if (position < count - 1) {
            panel.setPadding(0, 0, 0, ui.dpToPx(5.0f).toInt())
        }
        val theme: LegacyThemeAdapter = ui.getTheme(colorKey)!!
        val color = theme.getIntegerValue("")!!
        panel.setBackgroundColor(color)

        val base = state!!.rules

        // A null item is shown as zero.
        val node = (host.getItemAtPosition(position) as TreeNode?) ?: Calculator.CellRules.numberNode(BigDecimal.ZERO)
        var error = ErrorCode.NONE
        var result: TreeNode? = null
        // A failed evaluation does not abort the row: the CalcException's error is kept and its
        // message is shown in place of a result.
        try {
            val evaluator = Evaluator(session)
            // Approximation is switched off, so the value is computed exactly.
            evaluator.setApproximate(false)
            // A per-node context is set only when the session is a CalculatorController.
            if (session is CalculatorController) {
                evaluator.setContext(session.contextFor(node))
            }
            result = evaluator.evaluate(node)
        } catch (e: CalcException) {
            error = e.error
        }
        val valueView = TextIconView(activity, ColorKeys.LIST)
        valueView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f)
        val align = ElementAlign.DEFAULT
        valueView.setTheme(align)
        valueView.setStyle(base)
        if (error == ErrorCode.NONE) {
            valueView.setData(result, false)
        } else {
            valueView.setText(Messages.getMessage(error.messageId()), false)
        }
        valueView.setTheme(align)
        panel.addView(valueView)
        layout.addView(panel)

        val padding = UiHelper.instance.dpToPx(10.0f).toInt()
        // Only the first row gets top padding, so the gaps between rows do not double.
        layout.setPadding(padding, if (position == 0) padding else 0, padding, 0)
        return layout
    }

    /**
     * The drop-down uses the same freshly built row as the list.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position)
    }
}
