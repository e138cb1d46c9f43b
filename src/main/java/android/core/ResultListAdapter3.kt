/*
 * Turns history items into list rows and picks a layout by the owner's render mode: COMPACT gets a
 * flat vertical stack, any other mode a card under an optional day header. Both builders style
 * their views from the session's model-state rules. When the owner's flag is set and an item has
 * an extra, an editor for it comes first, and its redundancy check highlights the answers. Answers
 * follow as one TextIconView per cell, or as one status text when there are none. In action mode,
 * card checkboxes read and write each item's isDirty flag.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.syredex.CalculatorActivity

import cz.syredex.pro.R

import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class ResultListAdapter3 : ArrayAdapter<HistoryItem> {
    private val owner: ResultListView

    /**
     * A null context throws at the !! before the ArrayAdapter is built. The owner supplies the
     * mode, the flag and the cached date format.
     */
    constructor(owner: ResultListView, context: Context?) : super(context!!, android.R.layout.simple_list_item_1) {
        this.owner = owner
    }

    /**
     * Same as above, but starts with the given items, which must be non-null.
     */
    constructor(owner: ResultListView, context: Context?, items: List<HistoryItem>?) : super(context!!, android.R.layout.simple_list_item_1, items!!) {
        this.owner = owner
    }

    /**
     * Builds the compact row: one divider layout stacks the optional extra editor and then
     * block-aligned answers at 1.5 line spacing. It has no date header and no card.
     */
    fun createFlatItemView(position: Int): View {
        val uh = UiHelper.getInstance()
        val act = uh.calculatorActivity!!
        val calc = SessionController.getInstance()!!.modelState
        val item = getItem(position)
        val em = uh.dpToPx(10f)
        val layout = DividerLinearLayout(act, owner.mode)
        StringDecoder.requireView(layout, true)
        layout.orientation = LinearLayout.VERTICAL
        if (AppState.format != ScreenMode.DEFAULT) {
            // Outside DEFAULT format, every row but the last gets a 10dp bottom gap. With count 3,
            // positions 0 and 1 get it and position 2 gets 0.
            layout.setPadding(0, 0, 0, if (position < count - 1) em.toInt() else 0)
        }
        val redundancyEnabled = ResultListView.isFlagSet(owner)
        var isRedundant = false
        // The extra editor appears only when the owner's flag is set and the item has an extra.
        // Its redundancy result then highlights every answer row below; otherwise isRedundant
        // stays false.
        if (redundancyEnabled) {
            if (item!!.extra != null) {
                val extraEditor = EditorView(act, owner.mode!!)
                extraEditor.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                extraEditor.setRenderMode(calc!!.rules)
                extraEditor.setModel(item.extra!!)
                extraEditor.setBehavior(ElementAlign.BLOCK)
                extraEditor.setLineSpacing(1.5f)
                layout.addView(extraEditor)
                isRedundant = TokenScanner.getInstance().isRedundant(item.extra!!.getNode())
            }
        }
        val cellRules = Calculator.CellRules
        // Builds one row per answer cell and gives each its cell index as id (0, 1, 2...). These
        // ids are unique only within one list row.
        if (cellRules.listSize(item!!.items) > 0) {
            for ((n, answerCell) in item.items!!.withIndex()) {
                val answerItem = TextIconView(act, owner.mode!!)
                answerItem.id = n
                answerItem.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                answerItem.setBehavior(ElementAlign.BLOCK)
                answerItem.setLineSpacing(1.5f)
                answerItem.setStyle(calc!!.rules)
                answerItem.setData(answerCell, false)
                answerItem.setHighlighted(isRedundant)
                layout.addView(answerItem)
            }
        } else if (item.status != ErrorCode.NONE) {
            val answerItem = TextIconView(act, owner.mode!!)
            answerItem.id = 0
            answerItem.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            answerItem.setText(item.status.getText(), false)
            answerItem.setBehavior(ElementAlign.INLINE)
            layout.addView(answerItem)
        }
        return layout
    }

    /**
     * Builds the card row: a vertical container holds an optional day header above a CardView. The
     * card's inner layout holds the optional extra editor and the inline answers, and sits after a
     * selection checkbox while action mode is active.
     */
    fun createCardItemView(position: Int): View {
        val uh = UiHelper.getInstance()
        val act = uh.calculatorActivity!!
        val calc = SessionController.getInstance()!!.modelState
        val item = getItem(position)
        val em = uh.dpToPx(10f)
        val container = LinearLayout(act)
        StringDecoder.requireView(container, true)
        container.orientation = LinearLayout.VERTICAL
        val appState = AppState
        // Outside DEFAULT format, the container gets 10dp padding on the left, right and bottom,
        // and none on top.
        if (appState.format != ScreenMode.DEFAULT) {
            val padding = em.toInt()
            container.setPadding(padding, 0, padding, padding)
        }
        container.id = R.id.resultListItem
        val dateHeader = formatDateHeader(position)
        // Only the first row of each day gets a header. The header of list position 0 also gets
        // 15dp top padding, and every header gets 10dp left and bottom padding.
        if (dateHeader != null) {
            val dateHeaderView = TextView(act)
            dateHeaderView.setTextAppearance(act, R.style.TextAppearance_AppCompat_Medium)
            dateHeaderView.text = dateHeader
            val padding = if (position == 0) uh.dpToPx(15f).toInt() else 0
            val padding2 = em.toInt()
            dateHeaderView.setPadding(padding2, padding, 0, padding2)
            container.addView(dateHeaderView)
        }
        val card = CardView(act)
        StringDecoder.requireView(card, true)
        // Uses 2dp elevation and square corners. Compat padding reserves room for the shadow
        // inside the card's bounds.
        card.cardElevation = uh.dpToPx(2f).toFloat()
        card.radius = 0f
        card.useCompatPadding = true
        card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
        val layout = LinearLayout(act)
        StringDecoder.requireView(layout, true)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // In DEFAULT format, a card without a header gets 8dp top padding inside. Cards with a
        // header, and all cards in other formats, get none.
        if (appState.format == ScreenMode.DEFAULT && dateHeader == null) {
            layout.setPadding(0, uh.dpToPx(8f).toInt(), 0, 0)
        }
        card.isLongClickable = true
        var isRedundant = false
        if (ResultListView.isFlagSet(owner)) {
            // Unlike the flat row, this editor is inline, accepts long presses and sits in its own
            // themed layout with 1dp bottom padding.
            if (item!!.extra != null) {
                val flowLayout = DividerLinearLayout(act, owner.mode)
                StringDecoder.requireView(flowLayout, true)
                flowLayout.orientation = LinearLayout.VERTICAL
                flowLayout.setPadding(0, 0, 0, uh.dpToPx(1f).toInt())
                flowLayout.setBackgroundColor(ResultListView.dividerColor)
                flowLayout.setBackgroundColor(uh.getTheme(owner.mode)!!.getIntegerValue("")!!)
                val extraEditor = EditorView(act, owner.mode!!)
                extraEditor.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                extraEditor.setRenderMode(calc!!.rules)
                val wrapper = item.extra
                isRedundant = TokenScanner.getInstance().isRedundant(item.extra!!.getNode())
                extraEditor.setModel(wrapper!!)
                extraEditor.setBehavior(ElementAlign.INLINE)
                extraEditor.setLongPressEnabled(true)
                flowLayout.addView(extraEditor)
                layout.addView(flowLayout)
            }
        }
        val cellRules = Calculator.CellRules
        // Answer rows use the same ids and status fallback as the flat row, but they are inline
        // and keep the default line spacing.
        if (cellRules.listSize(item!!.items) > 0) {
            for ((n, answerCell) in item.items!!.withIndex()) {
                val answerItem = TextIconView(act, owner.mode!!)
                answerItem.id = n
                answerItem.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                answerItem.setStyle(calc!!.rules)
                answerItem.setData(answerCell, false)
                answerItem.setBehavior(ElementAlign.INLINE)
                answerItem.setHighlighted(isRedundant)
                layout.addView(answerItem)
            }
        } else if (item.status != ErrorCode.NONE) {
            val answerItem = TextIconView(act, owner.mode!!)
            answerItem.id = 0
            answerItem.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            answerItem.setText(item.status.getText(), false)
            answerItem.setBehavior(ElementAlign.INLINE)
            layout.addView(answerItem)
        }
        // In action mode, the inner layout sits in a horizontal row after a vertically centred
        // checkbox. Otherwise it fills the card directly.
        if (owner.isActionModeActive()) {
            val selectionLayout = LinearLayout(act)
            StringDecoder.requireView(selectionLayout, true)
            selectionLayout.orientation = LinearLayout.HORIZONTAL
            val selectionCheckBox = CheckBox(act)
            selectionCheckBox.id = R.id.resultListCheckBox
            // The checkbox is rebuilt from isDirty on every getView, and its listener writes the
            // new state back to the item and refreshes the owner's title. This keeps selections
            // when rows are recreated.
            selectionCheckBox.isChecked = item.isDirty
            selectionCheckBox.setOnCheckedChangeListener { _, isChecked ->
                item.isDirty = isChecked
                ResultListView.refreshTitle(owner)
            }
            val checkBoxLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL
            selectionLayout.addView(selectionCheckBox, checkBoxLayoutParams)
            selectionLayout.addView(layout)
            card.addView(selectionLayout)
        } else {
            card.addView(layout)
        }
        container.addView(card)
        return container
    }

    /**
     * COMPACT mode gets the flat row and any other mode the card. Each call builds a new view
     * tree.
     */
    fun selectItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (owner.mode == RenderContext.COMPACT) {
            return createFlatItemView(position)
        } else {
            return createCardItemView(position)
        }
    }

    /**
     * Returns a header only for the first item of each calendar day, and null otherwise. Position
     * 0 gets one whenever it has a date. For example, items at 18:00 and 09:00 on the same day
     * give a header for the first only. An item whose previous item has no date also gets a
     * header.
     */
    fun formatDateHeader(position: Int): String? {
        val historyItem = getItem(position)
        if (historyItem != null) {
            val date = historyItem.createdAt
            if (date != null) {
                if (position > 0) {
                    val previousHistoryItem = getItem(position - 1)
                    // Days are compared in the default time zone by their YEAR, MONTH and DATE
                    // fields.
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    val previousDate = if (previousHistoryItem != null) previousHistoryItem.createdAt else null
                    if (previousDate != null) {
                        val calendar2 = Calendar.getInstance()
                        calendar2.time = previousDate
                        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                            calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                            calendar.get(Calendar.DATE) == calendar2.get(Calendar.DATE)) {
                            return null
                        }
                    }
                }
                // The FULL-style formatter uses the app locale when one is set. It is built once
                // and cached on the owner for later rows.
                var dateFormat0 = ResultListView.getDateFormat(owner)
                if (dateFormat0 == null) {
                    val locale = AppSettings.instance.locale
                    dateFormat0 = if (locale != null)
                        DateFormat.getDateInstance(DateFormat.FULL, locale)
                    else
                        DateFormat.getDateInstance(DateFormat.FULL)
                    ResultListView.setDateFormat(owner, dateFormat0)
                }
                var formatted = dateFormat0!!.format(date)
                // Capitalises the first character using the default locale, so "monday, ..."
                // becomes "Monday, ...". Strings shorter than two characters pass through
                // unchanged.
                if (formatted.length >= 2) {
                    formatted = formatted.substring(0, 1).uppercase(Locale.getDefault()) + formatted.substring(1)
                }
                return formatted
            }
        }
        return null
    }

    /**
     * Replaces all contents; clear and addAll each notify observers unless notifyOnChange was
     * turned off. A null list throws after clear, which leaves the adapter empty.
     */
    fun setItems(items: List<HistoryItem>?) {
        clear()
        addAll(items!!)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return selectItemView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return selectItemView(position, convertView, parent)
    }
}
