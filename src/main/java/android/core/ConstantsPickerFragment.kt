/*
 * Fragment that lists the constants of one table, chosen by detailId with 0 for the favourites,
 * and hands the picked constant back to the calling activity as an expression node. onCreateView
 * loads the entries through the shared factory and shows them in a ListView, or shows a message
 * text when the favourites are empty. Picking an item, or action 0 or 1 passed to handleAction,
 * builds either a node holding the formatted value or a node naming the constant, puts it in the
 * activity result and finishes the activity. Actions 2 and 3 instead edit the history in
 * AppSettings and refresh the list in place.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.syredex.view.constants.ConstantsActivity
import cz.syredex.pro.R

class ConstantsPickerFragment : DetailFragment2()
{
    companion object {
        /**
         * One factory in the companion, shared by every instance.
         */
        private val factory = DetailFragmentFactory()
    }

    /** The constants of table [id] (0: the favourites). */
    private fun loadDetails(id: Int): MutableList<PropertyEntry?> = factory.loadDetails(id)

    private var listView: ListView? = null
    private var container: LinearLayout? = null
    /**
     * The list the adapter was built from; refreshList refills it with clear and addAll instead of
     * assigning a new list, then notifies that adapter.
     */
    private var items: MutableList<PropertyEntry?>? = null

    private fun createEmptyView(): TextView
    {
        val activity = activity as ConstantsActivity
        val renderer = AppHost.instance

        // Side padding is 10 dp; the top is the 10 dp pixel value truncated and then tripled, e.g.
        // 27.5 px becomes 27 and then 81 px.
        val padding = renderer.dpToPx(10f).toInt()
        val topMargin = renderer.dpToPx(10f).toInt() * 3

        return TextView(activity).apply {
            text = StringKeyB.getMessage(TextDecoder.decode(""))
            setPadding(padding, topMargin, padding, 0)
            setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Only the favourites (id 0) are reloaded; other tables just notify the adapter. With
     * keepState false, an emptied favourites list replaces the container content with the message
     * text. With keepState true, the list stays even when it is empty.
     */
    private fun refreshList(keepState: Boolean)
    {
        val id = detailId!!.toInt()

        if (id != 0)
        {
            (listView!!.adapter as BaseAdapter).notifyDataSetChanged()
            return
        }

        items!!.clear()
        items!!.addAll(loadDetails(id))

        if (!keepState && items!!.isEmpty())
        {
            container!!.removeAllViews()
            container!!.addView(createEmptyView())
            return
        }

        (listView!!.adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Formats the constant's value into a NumberBuffer as a NUMBER element with default sign,
     * format and prefix, using the flags for the current base mode and expression source and their
     * visibility setting, then wraps the buffer in an Atom. Throws on a null entry or when forMode
     * returns null.
     */
    fun buildSelectionResult(entry: PropertyEntry?): Node
    {
        val settings = AppSettings.instance
        val value = entry!!.value
        val buffer = NumberBuffer()

        val flags = SettingsFlags.forMode(
            settings.baseMode, settings.expressionSource, true
        )

        val evaluator = NumberFormatter.instance
        val elementType = EntryMode.NUMBER
        val signHandling = BufferSign.DEFAULT
        val numberFormat = Policy.DEFAULT
        val outputPrefix = Filter.DEFAULT

        evaluator.formatByMode(
            elementType, value, buffer,
            signHandling, numberFormat, outputPrefix,
            flags!!.isVisible()
        )

        return Atom(elementType, buffer)
    }

    /**
     * Builds an operator node that names the constant rather than holding its value: names
     * matching the literal checks get a dedicated constant symbol, and any other name gets a
     * CONSTANT_REFERENCE node labelled with it. Throws on a null entry.
     */
    fun buildErrorResult(entry: PropertyEntry?): Node
    {
        if (entry!!.name == "")
            return CellRules.createOperatorNode(Flag.CONSTANT_SYMBOL)
        if (entry.name == "")
            return CellRules.createOperatorNode(Flag.CONSTANT_SYMBOL_ALT)

        val result = CellRules.createOperatorNode(Flag.CONSTANT_REFERENCE)
        result.setLabel(entry.name)
        return result
    }

    /**
     * Tables are indexed from 1 because id 0 is the favourites, so id 3 reads tables[2]; the name
     * is appended to the activity's title.
     */
    override fun getTitle2(): String
    {
        val name = when (val id = detailId!!.toInt())
        {
            0 -> StringKeyB.getMessage(ConstantTable.decode(""))
            else -> StringKeyB.getMessage(ConstantCatalog.instance.tables[id - 1].name)
        }

        return (activity as ConstantsActivity).title.toString() + "" + name
    }

    /**
     * Throws if there is no session controller. The node and a true flag go back with RESULT_OK,
     * and the activity finishes so its caller receives them.
     */
    fun onItemSelected(position: Int)
    {
        val selection = SessionController.instance
        val entry = items!![position]

        // In symbolic mode a constant with a unit is inserted by name instead of by value
        val result = when
        {
            selection!!.getMode() == CalcMode.SYMBOLIC && entry!!.unit != null ->
                buildErrorResult(entry)
            else ->
                buildSelectionResult(entry)
        }

        val intent = Intent()
        intent.putExtra(TextDecoder.decode(""), result)
        intent.putExtra(ConstantTable.decode(""), true)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    fun handleAction(action: Int, entry: PropertyEntry)
    {
        // Actions 2 and 3 keep the picker open. Action 2 adds the name to the history and
        // refreshes with keepState true, so the list stays. Action 3 removes it and refreshes with
        // false, so removing the last favourite shows the message text. Any value other than 0, 1,
        // 2 or 3 only refreshes.
        if (action != 0 && action != 1)
        {
            val settings = AppSettings.instance
            when (action)
            {
                2 ->
                {
                    settings.addToHistory(entry.name)
                }
                3 -> settings.removeHistoryAt(settings.indexOfHistory(entry.name))
            }
            refreshList(action == 2)
            return
        }

        // Action 0 returns the name node with the flag true; action 1 returns the value node with
        // the flag false.
        val result = if (action == 0) buildErrorResult(entry) else buildSelectionResult(entry)

        val intent = Intent()
        intent.putExtra(ConstantTable.decode(""), result)
        intent.putExtra(TextDecoder.decode(""), action == 0)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The screen is tracked before the base onCreate runs.
        Analytics.trackScreen(ConstantTable.decode(""))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val activity = activity as ConstantsActivity
        // The base call's returned view is discarded; this fragment returns its own layout below.
        super.onCreateView(inflater, parent, savedInstanceState)

        container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        DialogUtils.applyBackgroundColor(container!!)

        val id = detailId!!.toInt()
        items = loadDetails(id)

        run {
            // An empty favourites table shows only the message text and leaves listView null. A
            // non-empty favourites list, or any other table, even an empty one, gets the list.
            if (id == 0 && items!!.isEmpty())
            {
                container!!.addView(createEmptyView())
                return@run
            }

            listView = ListView(AppHost.instance.currentActivity).apply {
                // The list's context is AppHost's current activity, not the activity cast above;
                // the adapter gets this fragment and the shared items list.
                adapter = ItemListAdapter(this@ConstantsPickerFragment, activity, items)
                dividerHeight = 0
                onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onItemSelected(position) }
            }

            container!!.addView(listView)
        }

        return DetailSplitLayout(activity, container!!, false)
    }
}
