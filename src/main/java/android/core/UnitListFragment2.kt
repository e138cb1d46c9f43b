/*
 * Shows the target units for one conversion category and, when one is tapped, converts the
 * activity's input value from the selected source unit into it, inserts the result into the
 * session and closes the activity. onCreate picks the source unit from the arguments, onCreateView
 * builds the layout and fills items via getUnitsFor, and refresh rebuilds items in place after
 * applyEdit changes the saved expression pairs. For category position 0 the list begins with the
 * units paired with the current group in the settings, counted in sharedCount, followed by the
 * rest of the group's units.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.syredex.view.conversions.ConversionsActivity

import cz.syredex.pro.R

class UnitListFragment2 : ConversionFragment() {

    companion object {
        fun getSelectedUnit(fragment: UnitListFragment2): ConversionUnit? {
            return fragment.selectedUnit
        }

        fun getSharedCount(fragment: UnitListFragment2): Int {
            return fragment.sharedCount
        }
    }

    private var selectedIndex: Int = 0
    internal var items: MutableList<ConversionUnit>? = null
    private var listView: ListView? = null
    /**
     * The source unit of the conversion, or null when the stored index is past the end of the
     * category's items.
     */
    var selectedUnit: ConversionUnit? = null
    /**
     * How many leading entries of items come from the saved expression pairs; 0 for categories
     * other than position 0.
     */
    var sharedCount: Int = 0


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (arguments != null) {
            selectedIndex = requireArguments().getInt("")
            val list = ConverterFragment.getItems(getPosition())
            // An index at or past the list size yields no selection instead of an exception.
            selectedUnit = if (selectedIndex >= list.size) null else list[selectedIndex]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val hostActivity: FragmentActivity? = activity
        val conversionsActivity = hostActivity as ConversionsActivity
        val session = SessionController.instance
        val paneMode = conversionsActivity.paneMode
        val position = getPosition()
        super.onCreateView(inflater, group, bundle)
        val horizontalPadding = AppHost.instance.dpToPx(10.0f).toInt()
        val verticalPadding = AppHost.instance.dpToPx(10.0f).toInt()
        val mode = session!!.getDisplayMode()
        val layout = LinearLayout(conversionsActivity)
        ViewHelper.setup(layout, true)
        layout.orientation = 1
        layout.setPadding(0, verticalPadding, 0, verticalPadding)
        DialogUtils.instance.applyBackgroundColor(layout)
        val layout2 = LinearLayout(conversionsActivity)
        ViewHelper.setup(layout2, true)
        layout2.orientation = 1
        layout2.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        // Only in pane mode 1 does the view get a tappable header and a TextIconView showing the
        // selected unit.
        if (paneMode == 1) {
            val headerView = DialogUtils.instance.addHeaderText(layout2, TickerThread.decodeString(""), false, false)!!
            headerView.setOnTouchListener(ReleaseTouchListener(this))
            this.setListener(TextIconView(conversionsActivity, RenderContext.INSTANCE))
            (this.getListener() as TextIconView).setIconShown(false)
            (this.getListener() as SwipeItemView).setBehavior(ElementAlign.START)
            (this.getListener() as SwipeItemView).setClickListener(ConversionItemListener(this))
            // listView is still unassigned at this point, so the override below only runs the base
            // refresh.
            this.refreshResult()
            (this.getListener() as TextIconView).setSubtitle(if (mode != Policy.PLAIN) selectedUnit!!.unit else null, false)
            layout2.addView(this.getListener() as View)
        }
        DialogUtils.instance.addHeaderText(layout2, ActionKeys.decryptString(""), true, false)
        layout.addView(layout2)
        listView = ListView(conversionsActivity)
        ViewHelper.setup(listView!!, true)
        items = getUnitsFor(position)
        val adapter = ConversionsAdapter(this, conversionsActivity, items)
        listView!!.adapter = adapter
        listView!!.dividerHeight = 0
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, clickedPosition: Int, _: Long ->
            convertAndFinish(clickedPosition)
        }
        layout.addView(listView)
        return DetailSplitLayout(conversionsActivity, layout, false)
    }

    /**
     * The clicked unit is the target and selectedUnit is the source; the result is formatted for
     * the target's kind.
     */
    fun convertAndFinish(index: Int) {
        val conversionsActivity = activity as ConversionsActivity?
        val session = SessionController.instance
        val unit = items!![index]
        try {
            val value = conversionsActivity!!.getInputValue()
            val normalized = UnitConverter.getInstance().normalize(value!!)
            val converted = UnitConverter.getInstance().convert(normalized, selectedUnit!!, unit)
            val number = Calculator.CellRules.fromDecimal(converted)
            val builder = ResultBuilder(session!!)
            builder.setMode(unit.kind)
            session.insertResult(builder.format(number), null, unit.kind, InsertSource.CONVERSION, true, false)
            // A PLAIN target also ends the session's current input after the result is inserted.
            if (unit.kind == Policy.PLAIN) {
                session.finishInput()
            }
        } catch (e: CalculationException) {
            // the activity is closed even when the conversion fails
        }
        // Exceptions other than CalculationException propagate past this point and leave the
        // activity open.
        conversionsActivity!!.finish()
    }

    /**
     * For position 0, units named by expression pairs whose first element equals the current
     * group's name come first. The group's own units follow, skipped when they duplicate a paired
     * one. Example: two matching pairs give sharedCount 2, and a group unit equal in name to one
     * of those two is not added again. Other positions copy the group at index position minus one
     * and reset sharedCount to 0.
     */
    fun getUnitsFor(type: Int): MutableList<ConversionUnit> {
        val list = ArrayList<ConversionUnit>()
        if (type == 0) {
            val settings = AppSettings.instance
            val index = selectedIndex
            // An out-of-range selectedIndex returns an empty list and leaves sharedCount
            // unchanged.
            if (index < ConverterFragment.getItems(0).size) {
                val currencyGroup = ConverterFragment.getItems(0)[selectedIndex]
                val name = currencyGroup.name
                for (item in settings.expressionList!!) {
                    if (item.first == name) {
                        list.add(ItemGroups.findByName(item.second!!))
                    }
                }
                sharedCount = list.size
                val itemGroups = ItemGroups
                val groupIndex = itemGroups.indexOfName(name)
                for (unit in (itemGroups.getItems()[groupIndex] as NamedItems).items) {
                    if (!containsUnit(unit, list, sharedCount)) {
                        list.add(unit)
                    }
                }
            }
            return list
        }
        val items = (ItemGroups.getItems()[type - 1] as NamedItems).items
        for (item in items) {
            list.add(item)
        }
        sharedCount = 0
        return list
    }

    /**
     * Only category position 0 depends on the saved pairs, so other positions return at once.
     */
    private fun refresh(reset: Boolean) {
        if (getPosition() != 0) return
        val list = ConverterFragment.getItems(getPosition())
        val selectedName = selectedUnit!!.name
        var contains = false
        for (unit in list) {
            if (unit.name == selectedName) {
                contains = true
                break
            }
        }
        // The index falls back to 0 when a reset is requested or the selected unit's name is no
        // longer in the category.
        if (reset || !contains) {
            selectedIndex = 0
        }
        val conversionsActivity = activity as ConversionsActivity
        val fragment: Fragment? = conversionsActivity.supportFragmentManager.findFragmentById(R.id.unit_from_fragment)
        if (fragment != null) {
            (fragment as ConverterFragment).openValueEdit()
        }
        var finish = conversionsActivity.paneMode == 1
        // In pane mode 1, losing the selected unit closes this screen instead of rebuilding it.
        if (!contains && finish) {
            requireFragmentManager().popBackStack()
            return
        }
        selectedUnit = if (selectedIndex >= list.size) null else list[selectedIndex]
        // The list is refilled in place because the adapter was constructed with this same list
        // instance.
        if (items != null) {
            items!!.clear()
            items!!.addAll(getUnitsFor(getPosition()))
        }
        if (listView != null) {
            val adapter = listView!!.adapter
            (adapter as BaseAdapter).notifyDataSetChanged()
        }
        val valueFragment = conversionsActivity.supportFragmentManager.findFragmentById(R.id.value_fragment)
        if (valueFragment != null) {
            (valueFragment as ValueFragment2).resetSelection(reset, contains)
        }
        if (getListener() != null) {
            val session = SessionController.instance
            val mode = session!!.getDisplayMode()
            val textIconView = getListener() as TextIconView
            val subtitle = if (mode != Policy.PLAIN) selectedUnit!!.unit else null
            textIconView.setSubtitle(subtitle, false)
        }
    }

    /**
     * Type 0 adds a pair and refreshes with a reset. Type 1 removes the matching pair, and every
     * other type changes nothing. Both of those refresh without a reset.
     */
    fun applyEdit(type: Int, from: String?, to: String?) {
        val settings = AppSettings.instance
        var reset = true
        when (type) {
            0 -> settings.addExpressionAt(from, to)
            1 -> settings.removeExpressionAt(settings.indexOfExpression(from!!, to!!))
        }
        if (type != 0) {
            reset = false
        }
        this.refresh(reset)
    }

    override fun refreshResult() {
        super.refreshResult()
        if (listView != null) {
            val adapter = listView!!.adapter
            (adapter as BaseAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Matches by name and stops once sharedCount entries have been checked, so only the paired
     * prefix is searched. When sharedCount is 0 the counter never equals it, and the whole list is
     * scanned.
     */
    fun containsUnit(unit: ConversionUnit, list: List<ConversionUnit>, count: Int): Boolean {
        var checked = 0
        for (other in list) {
            if (other.name == unit.name) {
                return true
            }
            checked++
            if (checked == sharedCount) break
        }
        return false
    }

    /**
     * Uses the same position minus one offset into ItemGroups as getUnitsFor does for nonzero
     * positions.
     */
    override fun getItem(): NamedItems {
        return ItemGroups.getItems()[getPosition() - 1] as NamedItems
    }

}
