/*
 * Turns each item of a variable list into a freshly built row; getView and getDropDownView both
 * ignore convertView. A row is a card holding the item's label beside a VariableMenu, then its
 * value as an EditorView or as placeholder text when it has no node. The item's position against
 * the owner's variable, group and total counts sets the spacing, decides whether the card has a
 * divider, and adds action buttons after the last variable, the last group row and the last entry,
 * each only if the owner enables it. VariableListView.buildRowOf merges each button with the card
 * into the returned layout.
 */
package android.core

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cz.syredex.pro.R

/**
 * context and buffers are forced with !! before reaching ArrayAdapter, so neither may be null;
 * each item is cast to FunctionCall when its row is built.
 */
class ResultListAdapter2(val owner: VariableListView, context: Context?, buffers: List<Any?>?) :
    ArrayAdapter<Any?>(context!!, android.R.layout.simple_list_item_1, buffers!!) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return this.getRowView(position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return this.getRowView(position)
    }

    fun getRowView(item: Int): View {
        return createRowView(item)
    }

    fun createRowView(item: Int): View {
        val context = this.getContext()
        // The boundary indexes assume variables come first and groups right after them: with 3
        // variables and 2 groups, position 2 is the last variable and 4 the last group.
        val varCount = VariableListView.countVariablesOf(this.owner)
        val groupCount = VariableListView.countVariableGroupsOf(this.owner)
        val isLastVar = item == varCount - 1
        val isLastGroup = item == varCount + groupCount - 1
        // One position can hit several boundaries at once; with groupCount 0, for example, the
        // last variable is also the last group, and every matching button is added.
        val isLastEntry = item == VariableListView.countItemsOf(this.owner) - 1
        // The cast throws unless the item is a FunctionCall, and a null item fails at call!!
        // below.
        val call = this.getItem(item) as FunctionCall?
        val h = UiHelper.getInstance()
        val paddingPx = h.dpToPx(10.0f).toInt()
        val paddingSmall = h.dpToPx(5.0f).toInt()

        var layout = LinearLayout(context)
        layout.setOrientation(LinearLayout.VERTICAL)
        layout.setPadding(paddingPx, 0, paddingPx, paddingSmall)
        // The last entry gets a plain LinearLayout; every other card is a DividerLinearLayout with
        // 2 dp of bottom padding.
        var card = if (isLastEntry) LinearLayout(context) else DividerLinearLayout(context, ColorKeys.Default)
        if (!isLastEntry) card.setPadding(0, 0, 0, h.dpToPx(2.0f).toInt())
        card.setOrientation(LinearLayout.VERTICAL)

        val container = ConstraintLayout(context)
        val label = CustomTextView(context, ColorKeys.Default)
        label.setId(R.id.r)
        label.setAlignment(3)
        if (call!!.hasName()) {
            // Calls that have a name get an italic label.
            label.setFontStyle(Typeface.ITALIC)
            label.setTextSize(android.R.attr.textAppearanceMedium)
        } else {
            label.setTextSize(android.R.attr.textAppearanceLarge)
        }
        label.setFocusable(false)
        label.setFocusableInTouchMode(false)
        label.setText(call.plainString)
        label.setPadding(paddingSmall, paddingSmall, paddingSmall * 2, paddingSmall * 2)
        container.addView(label)

        val menu = VariableMenu(this.owner, item)
        menu.setId(R.id.vmb)
        // In STORE mode the menu uses its alternate display mode.
        menu.setDisplayMode(if (this.owner.mode == VariableListMode.STORE) DisplayMode.ALTERNATE else DisplayMode.STANDARD)
        menu.setHideCopyValue(this.owner.isEditable())
        container.addView(menu)

        // The label has width 0, meaning match constraints, so it stretches from the parent's left
        // edge to the menu's left edge while the menu is pinned to the right; the constraints
        // refer to the ids set above.
        val constraints = ConstraintSet()
        constraints.constrainWidth(R.id.r, 0)
        constraints.constrainHeight(R.id.vmb, ConstraintSet.WRAP_CONTENT)
        constraints.connect(R.id.r, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        constraints.connect(R.id.r, ConstraintSet.RIGHT, R.id.vmb, ConstraintSet.LEFT, 0)
        constraints.connect(R.id.vmb, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        container.setConstraintSet(constraints)

        card.addView(container)
        menu.refreshColor()

        val editorContainer = LinearLayout(context)
        // Because isLastVar is false inside the parentheses, the test reduces to: not the last
        // entry, variable or group row. Such rows get 10 dp of bottom padding, and the three
        // boundary rows get 5 dp.
        editorContainer.setPadding(0, 0, 0, if (!isLastEntry && !isLastVar && (!isLastGroup || isLastVar)) paddingSmall * 2 else paddingSmall)
        editorContainer.setOrientation(LinearLayout.HORIZONTAL)

        val valueContainer = LinearLayout(context)
        valueContainer.setOrientation(LinearLayout.VERTICAL)

        // A node is shown in an EditorView that wraps it in two NodeWrapper layers and renders
        // with the session's connection state; without a node, a placeholder message appears.
        if (call.node != null) {
            val editor = EditorView(context, ColorKeys.Default)
            val state = SessionController.getInstance()!!.getConnectionState()
            val topEntity = NodeWrapper()
            topEntity.setNode(call.node)
            val params = NodeWrapper(topEntity, false)
            editor.setModel(params)
            editor.setBehavior(ElementAlign.Default)
            editor.setRenderMode(state)
            valueContainer.addView(editor)
        } else {
            val placeholder = TextIconView(context, ColorKeys.Default)
            placeholder.setText(Messages.getMessage(XorStrings.decode(""), *arrayOfNulls<Any>(0)), true)
            placeholder.setBehavior(ElementAlign.Default)
            valueContainer.addView(placeholder)
        }

        editorContainer.addView(valueContainer)
        card.addView(editorContainer)
        layout.addView(card)

        // Each button is added only on its boundary row and only if the owner enables that action,
        // and buildRowOf returns the layout that replaces the current one.
        if (isLastVar && this.owner.isActionEnabled(VariableListView.getActionMove(), -1)) {
            val move = Button(context)
            move.setText(Messages.getMessage(TickerThread.decodeString(""), *arrayOfNulls<Any>(0)))
            move.setOnClickListener(ClickForwarder2(this.owner))
            move.setFocusable(false)
            val p = LinearLayout.LayoutParams(-2, -2)
            p.gravity = Gravity.END
            p.setMargins(0, 0, 0, paddingSmall * 2)
            move.setLayoutParams(p)
            layout = VariableListView.buildRowOf(this.owner, move, card, layout, false)
        }

        if (isLastGroup && this.owner.isActionEnabled(VariableListView.actionToggle, -1)) {
            val toggle = Button(context)
            toggle.setText(Messages.getMessage(XorStrings.decode(""), *arrayOfNulls<Any>(0)))
            toggle.setOnClickListener(KeypadClickListener(this.owner))
            toggle.setFocusable(false)
            val p = LinearLayout.LayoutParams(-2, -2)
            p.gravity = Gravity.END
            // With no groups the last group row is the last variable row, and this button also
            // gets a top margin.
            if (groupCount == 0) p.setMargins(0, paddingSmall * 2, 0, paddingSmall * 2)
            else p.setMargins(0, 0, 0, paddingSmall * 2)
            toggle.setLayoutParams(p)
            layout = VariableListView.buildRowOf(this.owner, toggle, card, layout, false)
        }

        if (isLastEntry && this.owner.isActionEnabled(VariableListView.actionNone, -1)) {
            val delete = Button(context)
            delete.setText(Messages.getMessage(TickerThread.decodeString(""), *arrayOfNulls<Any>(0)))
            delete.setOnClickListener(ButtonClickListener(this.owner))
            delete.setFocusable(false)
            val p = LinearLayout.LayoutParams(-2, -2)
            // Unlike the other two buttons, this one sets no margins.
            p.gravity = Gravity.END
            delete.setLayoutParams(p)
            layout = VariableListView.buildRowOf(this.owner, delete, card, layout, true)
        }

        return layout
    }
}
