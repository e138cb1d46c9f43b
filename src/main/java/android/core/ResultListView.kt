/*
 * Shows history items in a ListView and offers two actions: tapping an item or one of its cells
 * copies it, and long-pressing starts an action mode for selecting and deleting entries. Selection
 * marks live in each HistoryItem's isDirty flag on the shared items list, which the adapter also
 * reads. The fields actionModeActive, actionMode and copyInProgress are changed under
 * synchronized(this). Selection can start only after setActionModeReady(true), and menuItem must
 * be set before the action title is updated.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import cz.syredex.pro.R
import java.text.DateFormat

class ResultListView : ListView {
    /**
     * This constructor leaves items null, so setItems must be called before getItemCount,
     * selection or deletion is used.
     */
    constructor(context: Context) : super(context) {
        adapter = ResultListAdapter3(this, context)
        init()
    }

    constructor(context: Context, items: MutableList<HistoryItem>) : super(context) {
        this.items = items
        // The same list reference is kept here and handed to the adapter, so marks set on it are
        // visible to both.
        adapter = ResultListAdapter3(this, context, items)
        init()
    }

    /**
     * Property initializers run before secondary constructor bodies, so the items assigned in the
     * constructor is not reset to null here.
     */
    private var items: MutableList<HistoryItem>? = null
    var mode = RenderContext.DEFAULT
        private set
    internal var actionMode: ActionMode? = null
    private var actionModeActive = false
    private var actionModeReady = false
    private var copyInProgress = false
    var menuItem: MenuItem? = null
    private var dateFormat: DateFormat? = null
    private var flagSet = false
    private val actionModeCallback = ResultListActionModeCallback(this)

    fun init() {
        StringDecoder.requireView(this, true)
        divider = null
        dividerHeight = 0
        setOnTouchListener(ScrollbarTouchListener(this))
        onItemClickListener = ItemClickListener(this)
        setWillNotDraw(false)
        // A long press first tries to start selection, which clears every mark. If the action mode
        // is then active, the pressed row is toggled and the press is consumed; if selection is
        // not ready it returns false and leaves the press unhandled.
        setOnItemLongClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            startSelection(true)
            if (actionModeActive) {
                toggleItemChecked(position)
                return@setOnItemLongClickListener true
            }
            return@setOnItemLongClickListener false
        }
        // Resets selection and copy state, and mode ends up as DEFAULT.
        actionModeActive = false
        copyInProgress = false
        mode = RenderContext.DEFAULT
    }

    companion object {
        /**
         * Light grey with each channel at 196.
         */
        private val DIVIDER_COLOR = Color.rgb(196, 196, 196)

        /** Colour of the line under a history entry's expression. */
        val dividerColor: Int
            get() = DIVIDER_COLOR

        /** Whether [view] shows each entry's expression above its results. */
        fun isFlagSet(view: ResultListView): Boolean = view.flagSet

        fun refreshTitle(view: ResultListView) = view.updateActionTitle()

        fun getDateFormat(view: ResultListView): DateFormat? = view.dateFormat

        fun setDateFormat(view: ResultListView, format: DateFormat?) {
            view.dateFormat = format
        }
    }

    /**
     * Only in DEFAULT mode does the theme draw over the list, given the width, the top edge of the
     * bottom padding and the full height.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val activeMode = mode
        if (activeMode == RenderContext.DEFAULT) {
            val host = AppHost.getInstance()
            val theme = host.getThemeByName(host.getThemeName(activeMode))
            theme!!.drawIndexed(canvas, width, height - paddingBottom, height, true)
        }
    }

    /**
     * COMPACT removes all padding. Any other mode adds a bottom padding converted from 12f and
     * truncated to Int, and onDraw then subtracts that padding from the height it passes on.
     */
    fun setMode(mode: RenderContext) {
        this.mode = mode
        if (mode == RenderContext.COMPACT) {
            setPadding(0, 0, 0, 0)
            setWillNotDraw(false)
        } else {
            val offset = AppHost.getInstance().dpToPx(12f)
            setPadding(0, 0, 0, offset.toInt())
        }
    }

    fun setItems(items: MutableList<HistoryItem>?) {
        this.items = items
        (adapter as ResultListAdapter3).setItems(this.items)
    }

    /**
     * Does nothing unless the view is ready and no selection is already running. With dirty set,
     * it clears every item's mark before starting the action mode on the current activity. The
     * title update and redraw happen outside the lock.
     */
    fun startSelection(dirty: Boolean) {
        synchronized(this) {
            if (!this.actionModeReady) {
                return
            }
            if (this.actionModeActive) {
                return
            }
            this.actionModeActive = true
            if (dirty) {
                val items = this.items
                for (item in items!!) {
                    item.isDirty = false
                }
            }
            val host = AppHost.getInstance()
            actionMode = host.currentActivity!!.startActionMode(this.actionModeCallback)
        }
        updateActionTitle()
        invalidateViews()
    }

    fun updateActionTitle() {
        synchronized(this) {
            // Without an action mode there is no title to update, so this is a no-op outside
            // selection.
            if (this.actionMode == null) {
                return
            }
            val items = this.items
            // Counts the marked items; e.g. 3 marked picks the third template formatted with 3 and
            // shows the menu item, while 0 marked hides it.
            var maxValue = 0
            for (item in items!!)
                if (item.isDirty)
                    maxValue++

            val formatter = StringFormatter
            val formatMessage = formatter.getMessage(
                if (maxValue == 0) ErrorStrings.decode("") else if (maxValue != 1) ErrorStrings.decode("") else ItemStrings.decode(""),
                maxValue
            )
            this.actionMode!!.setTitle(formatMessage)
            val menuItem = this.menuItem
            menuItem!!.isVisible = maxValue > 0
        }
    }

    fun setActionModeReady(ready: Boolean) {
        this.actionModeReady = ready
    }

    fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Maps an adapter position to a child view; e.g. with row 10 first and 5 children, positions
     * 10 to 14 are shown, 12 is child 2, and 15 gives null.
     */
    fun getViewForPosition(position: Int): View? {
        val first = firstVisiblePosition
        val last = first + childCount - 1
        if (position < first) {
            return null
        } else if (position > last) {
            return null
        }
        return getChildAt(position - first)
    }

    /**
     * After the user confirms, the whole item list is passed to removeItems, the state is saved
     * and the list redrawn. An emptied list also refreshes the history fragment, the keypad's
     * views are rebuilt if it has a list, and the action mode is finished.
     */
    fun onConfirmSelection() {
        DialogUtils.showConfirmDialog(
            context,
            ItemStrings.decode(""),
            {
                synchronized(this@ResultListView) {
                    // stopSelection clears actionMode, so a confirmation that arrives after
                    // selection has ended changes nothing.
                    if (this@ResultListView.actionMode != null) {
                        val sessionController: SessionController = SessionController.getInstance()!!
                        sessionController.removeItems(this@ResultListView.items!!)
                        sessionController.saveState(true)
                        this@ResultListView.invalidateViews()
                        if (this@ResultListView.items!!.size == 0) {
                            val activity = this@ResultListView.context as AppCompatActivity
                            val frag = activity.getSupportFragmentManager()
                                .findFragmentById(R.id.resulthistory_fragment)
                            if (frag != null) {
                                (frag as HistoryFragment).refreshList()
                            }
                        }
                        val calculatorActivity = AppHost.getInstance().calculatorActivity
                        val calculatorView = calculatorActivity!!.calculatorView
                        val keypad = calculatorView!!.keypad
                        if (keypad!!.listView != null) {
                            keypad.initViews()
                        }
                        actionMode!!.finish()
                    }
                }
            })
    }

    /**
     * Marks on the items are kept; they are cleared only when the next selection starts with dirty
     * set.
     */
    fun stopSelection() {
        synchronized(this) {
            this.actionModeActive = false
            this.actionMode = null
        }
        invalidateViews()
    }

    /**
     * Flips the row's mark and syncs its checkbox. The row must be on screen, because
     * getViewForPosition returns null for hidden rows and the view is then dereferenced with !!.
     */
    fun toggleItemChecked(position: Int) {
        val items = this@ResultListView.items
        val checked = !items!![position].isDirty
        items[position].isDirty = checked
        val view = getViewForPosition(position)
        val checkBox = view!!.findViewById<View>(R.id.resultListCheckBox)
        if (checkBox != null) {
            (checkBox as CheckBox).setChecked(checked)
        }
        updateActionTitle()
    }

    fun postLayoutFix() {
        // Posted to the view's message queue, so the runnable runs on the UI thread after the
        // current layout pass.
        this.post(LayoutFixRunnable(this))
    }

    fun copyItemAt(position: Int, triggerView: View) {
        synchronized(this) {
            // A second copy while one is running is dropped rather than queued.
            if (copyInProgress) {
                return
            }
            this.copyInProgress = true
        }
        val host = AppHost.getInstance()
        val activity = host.currentActivity!!
        val controller = SessionController.getInstance()

        synchronized(SessionController.getLock()) {
            val item: HistoryItem = this@ResultListView.adapter.getItem(position) as HistoryItem
            val inputMode = controller!!.getInputMode()
            // In TAPE mode the tapped view's id selects the cell, e.g. id 7 looks up tag 7; every
            // other mode looks up tag 0.
            val cellTag = if (inputMode != CalcMode.TAPE) 0 else triggerView.id
            val cellAnchor = CellRules.findCell(item.items, cellTag)
            // The whole entry's stored node is copied when, in TAPE mode, the trigger is not a
            // TextIconView, or when no cell matched; otherwise the matched cell is resolved and
            // rebuilt.
            if (inputMode == CalcMode.TAPE && triggerView !is TextIconView || cellAnchor == null) {
                val extra = item.extra
                if (extra == null || extra.node == null) {
                    // Cleared before the early return so later taps can still copy.
                    this@ResultListView.copyInProgress = false
                    return
                }
                val feature = extra.node!!.copy(false)
                Analytics.log(">Copy on display: $feature")
                if (this@ResultListView.mode == RenderContext.DEFAULT) {
                    (controller as ExpressionSessionController).addExpression(feature, false)
                } else {
                    val intent = Intent()
                    intent.putExtra("INSERT_EXPRESSION", true)
                    intent.putExtra("NODE", feature)
                    // -1 is Activity.RESULT_OK; the intent carries the copied node for whichever
                    // activity started this one.
                    activity.setResult(-1, intent)
                }
            } else {
                val resolver = Resolver(controller)
                val node = resolver.resolveNode(cellAnchor)
                val mutableNode =
                    Builder.getInstance().build(node!!, false, false, resolver).feature
                Analytics.log(">Copy on display: $mutableNode")
                val kind = item.kind
                if (this@ResultListView.mode == RenderContext.DEFAULT) {
                    controller.load(mutableNode, null, kind, controller.getFlavor(), false, false)
                } else {
                    val intent = Intent()
                    intent.putExtra("INSERT_EXPRESSION", false)
                    intent.putExtra("NODE", mutableNode)
                    intent.putExtra("NUMBER_DISPLAY_MODE", kind)
                    activity.setResult(-1, intent)
                }
            }
            // Outside DEFAULT mode the result has already been set, so the current activity is
            // finished right after the copy.
            if (this@ResultListView.mode != RenderContext.DEFAULT && host.currentActivity != null) {
                host.currentActivity!!.finish()
                return
            }
        }
        synchronized(this) {
            this.copyInProgress = false
        }
    }

    fun attachScrollListener(acceleration: Boolean) {
        // Replaces any current scroll listener with a new ListScrollListener.
        setOnScrollListener(ListScrollListener())
    }

    fun setFlagSet(flagSet: Boolean) {
        this.flagSet = flagSet
    }

    fun isActionModeActive(): Boolean {
        return actionModeActive
    }
}
