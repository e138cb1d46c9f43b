/*
 * Lists the units of one group, the fragment's inherited position, in a ListView, or shows a
 * centred message when group 0 has none. In layout mode 3, a header and a result view sit above
 * the list. A row click runs openConversion, which either fills the side panes or slides in a unit
 * fragment that goes on the back stack. openValueEdit reloads the same items list in place, and
 * onPause and onCreateView carry the list's scroll state across view rebuilds.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cz.syredex.pro.R

/**
 * Shows the items of one conversion group in a list.
 * In layout mode 3 a result view is shown above the list.
 */
class ConverterFragment : ConversionFragment() {
    companion object {
        /**
         * A single factory is shared by every instance and by getItems.
         */
        private val factory = GroupFragmentFactory()

        /** The units listed for group [groupId] (0: the favourite pairs). */
        fun getItems(groupId: Int): MutableList<ValueCell> = factory.loadItems(groupId)
    }

    /**
     * The same list object is passed to ResultAdapter, so openValueEdit clears and refills it
     * rather than assigning a new list.
     */
    private var items: MutableList<ValueCell>? = null
    private var savedListState: Parcelable? = null
    private lateinit var rootLayout: LinearLayout
    private var listView: ListView? = null

    /**
     * Reloads the list items.
     * When none are left, the list is replaced by the empty message.
     */
    fun openValueEdit() {
        // If the view has not been built, or the empty message already replaced the list, there is
        // nothing to reload.
        val lv = listView ?: return

        items!!.clear()
        val newItems = factory.loadItems(position)
        if (newItems.size > 0) {
            items!!.addAll(newItems)
            (lv.adapter as BaseAdapter).notifyDataSetChanged()
        } else {
            // Nothing left - replace the list with the message
            rootLayout.removeView(lv)
            // Once this is null, later reloads return early and onPause saves no scroll state.
            listView = null
            rootLayout.addView(createEmptyMessageView())
        }
    }

    /**
     * Opens the item at [position]:
     * - layout mode 3: fills the unit and value panes
     * - otherwise: replaces the group pane and adds it to the back stack
     */
    @Suppress("SameParameterValue")
    fun openConversion(position: Int) {
        // No fragment transaction is started for an activity that is finishing.
        if (requireActivity().isFinishing) return

        val activity = getHostActivity()!!
        val fragmentManager = activity.supportFragmentManager
        // this.position is the group id, while the parameter is the clicked row index.
        val newFragment = activity.createUnitFragment(
            this.position,
            position
        )
        val transaction = fragmentManager.beginTransaction()

        // Mode 3 runs two separate commits without animations or back stack, filling the unit and
        // value panes side by side.
        if (activity.getLayoutMode() == 3) {
            transaction.replace(R.id.unit_to_fragment, newFragment)
            transaction.commit()

            val t2 = fragmentManager.beginTransaction()
            t2.replace(
                R.id.value_fragment,
                activity.createValueFragment(this.position, position)
            )
            t2.commit()
        } else {
            // The four animations are, in order, enter, exit, pop enter and pop exit, so pressing
            // back slides the list back in from the left.
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            transaction.replace(
                R.id.group_fragment,
                newFragment
            )
            // Back-stack entry added so that back returns to this list.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    fun createEmptyMessageView(): TextView {
        val ich = getHostActivity()
        val padH = AppHost.instance.dpToPx(10f).toInt()
        // The value is truncated before it is tripled; for example, 27.5 becomes 27 and then 81.
        val padT = AppHost.instance.dpToPx(10f).toInt() * 3
        val tv = TextView(ich)
        tv.text = Messages.getMessage(ArgStrings.decode(""))
        tv.setPadding(padH, padT, padH, 0)
        tv.setTextAppearance(ich, R.style.TextAppearance_AppCompat_Medium)
        tv.gravity = Gravity.CENTER_HORIZONTAL
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return tv
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout mode is read before super.onCreateView and decides whether the result view is
        // built.
        val activity = getHostActivity()!!
        val mode = activity.getLayoutMode()
        super.onCreateView(inflater, container, savedInstanceState)

        val padH = AppHost.instance.dpToPx(10f).toInt()
        val pad = AppHost.instance.dpToPx(10f).toInt()

        rootLayout = LinearLayout(activity).also {
            StringDecoder.requireView(it, true)
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(0, pad, 0, pad)
            UiStyles.applyBackgroundColor(it)
        }

        // In layout mode 3 a result view is shown at the top
        val topLayout = LinearLayout(activity).also {
            StringDecoder.requireView(it, true)
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(padH, 0, padH, 0)
            // The casts below expect the TextIconView set as listener to also be a SwipeItemView.
            // refreshResult runs before the view is added to the layout.
            if (mode == 3) {
                UiStyles.addHeaderText(
                    it,
                    ResultStrings.decode(""),
                    false,
                    false
                )!!.apply {
                    setOnTouchListener(ReleaseTouchListener(this@ConverterFragment))
                }
                setListener(TextIconView(activity, RenderContext.DEFAULT))
                (listener as TextIconView).apply {
                    setIconShown(false)
                }
                (listener as SwipeItemView).apply {
                    setBehavior(ElementAlign.DEFAULT)
                    setClickListener(ResultClickHandler(this@ConverterFragment))
                }
                refreshResult()
                it.addView(listener as SwipeItemView)
            }
            // This header appears in every mode, and below the result view in mode 3.
            UiStyles.addHeaderText(it, ArgStrings.decode(""), true, false)
        }
        rootLayout.addView(topLayout)

        // Load the items to show
        items = factory.loadItems(position)

        // Only group 0 gets the empty message; other groups with no items still get an empty list.
        if (position == 0 && items!!.size == 0) {
            rootLayout.addView(createEmptyMessageView())
        } else {
            listView = ListView(activity).also {
                StringDecoder.requireView(it, true)
                val adapter = ResultAdapter(
                    this,
                    activity,
                    items!!
                )
                it.adapter = adapter
                it.dividerHeight = 0
                // This lambda's position is the row index, which shadows the fragment's group
                // position.
                it.onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, position: Int, _ ->
                        openConversion(position)
                    }
            }
            rootLayout.addView(listView)
            if (savedListState != null) {
                listView!!.onRestoreInstanceState(savedListState)
            }
        }
        // The whole column is returned wrapped in DetailSplitLayout.
        return DetailSplitLayout(activity, rootLayout, false)
    }

    override fun onPause() {
        savedListState = listView?.onSaveInstanceState()
        super.onPause()
    }
}
