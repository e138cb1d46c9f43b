/*
 * HistoryListAdapter shows SettingsHolder items newest-first. Each row is built from scratch as an
 * index label beside a TextIconView of the item's HistoryRecord. It keeps its own items reference
 * beside the ArrayAdapter's contents, and replaceItems updates both. Rows read the calculator
 * activity and the model state from singletons, which must exist whenever the list draws.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import app.syredex.CalculatorActivity

class HistoryListAdapter(
    private val host: ListPickerView,
    context: Context?,
    items: MutableList<SettingsHolder>?
) : ArrayAdapter<SettingsHolder?>(context!!, android.R.layout.simple_list_item_1, items!!) {
    private var items: MutableList<SettingsHolder>?

    init {
        this.items = items
    }

    fun replaceItems(items: MutableList<SettingsHolder>?) {
        clear()
        addAll(items!!)
        this.items = items
    }

    /**
     * Reverses order. With 5 items, index 0 returns the last item and index 3 returns the second.
     */
    override fun getItem(index: Int): SettingsHolder {
        return items!!.get(items!!.size - index - 1)
    }

    fun buildRow(position: Int): View {
        val appHost: AppHost = AppHost.instance
        val activity: CalculatorActivity = appHost.getCalculatorActivity()!!
        val parser: SessionController = SessionController.getInstance()!!
        val modelState: ModelState? = parser.getModelState()
        val item: SettingsHolder = getItem(position)
        val bottomPadding = appHost.dpToPx(15.0f).toInt()
        val row: DividerLinearLayout =
            DividerLinearLayout(activity, host.selectionMode)
        row.setOrientation(LinearLayout.HORIZONTAL)
        row.setPadding(0, 0, 0, bottomPadding)
        // The displayed number counts down. With a count of 4, position 0 shows 4 and position 3
        // shows 1.
        val number = getCount() - position
        val indexView: View = ListPickerView.createIndex(number, host.selectionMode, host.getZoom())
        row.addView(indexView)
        val textView: TextIconView = TextIconView(activity, host.selectionMode!!)
        textView.setLayoutParams(LinearLayout.LayoutParams(-1, -2, 0.0f))
        val record: HistoryRecord = item.getCustomValue()!!
        textView.setTheme(ElementAlign.CENTER)
        // The model's filter font is applied first, and the record's own flag replaces it when
        // present.
        textView.setFontOverride(modelState!!.filter)
        if (record.flag != null) {
            val flag: FontStyle = record.flag!!
            textView.setFontOverride(flag)
        }
        textView.setData(record.first, false)
        textView.setLineSpacing(host.getZoom())
        row.addView(textView)
        return row
    }

    override fun getCount(): Int {
        // The count is one less than the stored size. With 5 items, positions 0 to 3 reach stored
        // items 4 down to 1, and the first stored item is never shown.
        return items!!.size - 1
    }

    /**
     * convertView is ignored, so every call builds a new row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildRow(position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildRow(position)
    }
}
