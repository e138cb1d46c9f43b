/*
 * Turns a list of NamedValue items into picker rows, building a new row in createRow for both the
 * list view and the drop-down view. Each row stacks a header over a value view and an optional
 * divider. The header holds the unit label, the centered name, an optional like icon and a context
 * menu. The value view shows the result of evaluating the node the fragment builds for the item.
 * The header's RelativeLayout rules point at each other through the ids c1 to c4, so these ids
 * must stay distinct within a row.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cz.syredex.pro.R

/**
 * The list must not be null; the !! throws before the adapter is built. Every item must be a
 * NamedValue, because createRow casts to it.
 */
class ItemListAdapter (
    private val fragment: ConstantsPickerFragment,
    context: Context,
    list: List<Any?>?
) : ArrayAdapter<Any?>(context, android.R.layout.simple_selectable_list_item, list!!) {

    fun createRow(position: Int): View {
        val helper = UiHelper
        val ctx = helper.currentActivity!!
        val item = getItem(position) as NamedValue
        val isFirst = position == 0
        val isLast = position == count - 1
        val paddingH = helper.dpToPx(10f).toInt()
        val paddingList = helper.dpToPx(5f).toInt()
        // Only the first row gets top padding and only the last row gets bottom padding, which
        // gives a 10dp margin at each end of the list; in a 3-item list, row 0 is padded on top
        // and row 2 at the bottom.
        val paddingTop = if (isFirst) helper.dpToPx(10f).toInt() else 0
        val paddingBottom = if (isLast) helper.dpToPx(10f).toInt() else 0

        val rootLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // paddingList is added under every row to space it from the next row or the divider.
            setPadding(paddingH, paddingTop, paddingH, paddingBottom + paddingList)
        }

        val headerLayout = RelativeLayout(ctx)

        val textView = CustomTextView(ctx, ColorKeys.DEFAULT).apply {
            id = R.id.c1
            setText(passThrough(item.unit))
            setPadding(paddingList, paddingList, paddingList * 2, paddingList * 2)
            setTextSize(android.R.attr.textAppearanceLarge)
        }
        val labelParams = RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        headerLayout.addView(textView, labelParams)

        // A detailId of "0" marks every row as history; otherwise only items whose name appears in
        // AppSettings.history are marked. A non-numeric detailId makes parseInt throw
        // NumberFormatException.
        val isHistory = Integer.parseInt(fragment.detailId!!) == 0 || 
                         AppSettings.history.indexOf(item.name) != -1
        
        val labelCenter = TextView(ctx).apply {
            id = R.id.c2
            text = StringFormatter.getMessage(item.name)
            setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val centerParams = RelativeLayout.LayoutParams(-1, -2).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.RIGHT_OF, R.id.c1)
            // The name stops left of the like icon when the icon exists, otherwise left of the
            // menu, so it never runs under either of them.
            addRule(RelativeLayout.LEFT_OF, if (isHistory) R.id.c3 else R.id.c4)
        }
        headerLayout.addView(labelCenter, centerParams)

        if (isHistory) {
            val likeIcon = TextView(ctx).apply {
                id = R.id.c3
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
                setPadding(helper.dpToPx(5f).toInt(), 0, 0, 0)
            }
            val iconParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.LEFT_OF, R.id.c4)
            }
            headerLayout.addView(likeIcon, iconParams)
        }

        val contextMenu = ContextMenuDialog(fragment, item).apply {
            id = R.id.c4
        }
        val menuParams = RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        headerLayout.addView(contextMenu, menuParams)

        rootLayout.addView(headerLayout)

        contextMenu.refreshColor()

        val valueView = TextIconView(ctx, ColorKeys.DEFAULT).apply {
            setFontOverride(Filter.DEFAULT)
        }
        val parsedNode = Calculator.parseNode(fragment.buildSelectionResult(item))
        val parser = SessionController.instance
        
        // A CalcException doesn't break the row: its error text is shown in place of the value.
        try {
            val evaluator = Evaluator(
                parser!!.getConfig()!!,
                NumberBase.DEFAULT,
                Alignment.DEFAULT,
                Filter.DEFAULT,
                Format.DEFAULT,
                Options.DEFAULT
            ).apply {
                policy = Alignment.DEFAULT
                filter = Filter.DEFAULT
            }
            valueView.setData(evaluator.evaluate(parsedNode!!), false)
        } catch (e: CalcException) {
            valueView.setText(e.error.getText(), false)
        }
        
        valueView.setIconShown(false)
        valueView.setSubtitle(item.description, false)
        valueView.setTheme(ElementAlign.DEFAULT)
        valueView.setStyle(NumberBase.DEFAULT)
        rootLayout.addView(valueView)

        // No divider follows the last row, and none is added while the format is
        // ScreenMode.DEFAULT.
        if (!isLast && AppState.format != ScreenMode.DEFAULT) {
            val divider = ColorBarView(ctx).apply {
                setColorSource(ColorKeys.DEFAULT)
                setBarHeight(0.3f)
                setPadding(0, paddingList * 2, 0, 0)
            }
            rootLayout.addView(divider)
        }

        return rootLayout
    }

    fun passThrough(s: String?): String? {
        return s
    }

    /**
     * Both overrides ignore convertView and rebuild through createRow, so each bind creates a new
     * view tree.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRow(position)
    }
}
