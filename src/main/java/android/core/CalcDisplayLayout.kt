package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView

/**
 * The display of the main screen: the expression line (an [EditorView] in a scroll view) above the
 * result lines (a [ValueListView]), painted by the main theme. The session tells it what changed
 * through [handleEvent]; the refresh then runs once on the UI thread.
 */
class CalcDisplayLayout(context: Context) : LinearLayout(context) {

    companion object {
        /** Clears or sets the flag of a posted refresh. */
        @JvmStatic
        fun setRedrawPending(layout: CalcDisplayLayout, pending: Boolean) {
            layout.redrawPending = pending
        }

        /** Shows the session's current state on the display (run by [RefreshRunnable]). */
        @JvmStatic
        fun applyEvent(layout: CalcDisplayLayout, action: ActionCallback) {
            val pending = layout.pendingAction
            layout.pendingAction = null
            layout.sync(pending ?: action)
        }

        /** The settings button of the display was tapped. */
        @JvmStatic
        fun handleClick() {
            val activity = AppHost.calculatorActivity ?: return
            activity.calculatorView.showSettingsDialog()
        }
    }

    /** The list of results (history/stack), when the layout shows one. */
    @get:JvmName("getListViewValue")
    var listView: ResultListView? = null
        private set

    /** The scroll view around the expression line. */
    private var scrollView: ScrollView? = null

    /** The expression line. */
    @get:JvmName("getChartViewValue")
    var chartView: EditorView? = null
        private set

    /** The result lines. */
    private var inputPanel: ValueListView? = null

    /** The settings button in the display's corner. */
    val overlay: ConfigButton = ConfigButton(context, this)

    /** Natural height of the display at scale 1 (set by [recalcLayout]). */
    var lineSpacing: Float = 0f
        private set

    /** True when the settings button stands at the left. */
    var isLeftAligned: Boolean = false

    private var redrawPending = false

    private var pendingAction: ActionCallback? = null

    init {
        orientation = VERTICAL
        setWillNotDraw(false)
        initViews()
    }

    /** Unit of the display's insets: one dp at the current scale. */
    val textScale: Float
        get() = AppHost.dpToPx(1f) * getClampedScale()

    /** The main screen's scale, kept between its lower and upper bound. */
    fun getClampedScale(): Float {
        val min = AppHost.getMinScale(RenderContext.MAIN)
        val max = AppHost.getMaxScale(RenderContext.MAIN)
        return if (max.isNaN() || min <= max) min else max
    }

    fun getListView(): ResultListView? = listView

    fun getScrollView(): ScrollView? = scrollView

    fun getChartView(): EditorView? = chartView

    fun getInputPanel(): ValueListView? = inputPanel

    /** (Re)builds the expression line and the result lines. */
    fun initViews() {
        removeAllViews()
        val editor = EditorView(context, RenderContext.MAIN)
        editor.setInputEnabled(true)
        chartView = editor
        val scroll = ScrollView(context)
        scroll.isVerticalScrollBarEnabled = false
        scroll.addView(editor, LayoutParams(-1, -2))
        scrollView = scroll
        addView(scroll, LayoutParams(-1, 0, 1f))
        val results = ValueListView(context, RenderContext.MAIN)
        inputPanel = results
        addView(results, LayoutParams(-1, -2))
        sync(ActionCallback.REFRESH)
    }

    /** The content area inside the display's padding. */
    fun computeBounds(): RectF =
        RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())

    /** The size of the result lines. */
    fun computeInputSize(): PointF {
        val results = inputPanel ?: return PointF()
        return PointF(results.width.toFloat(), results.height.toFloat())
    }

    /** Measures the display at its natural size and keeps the height in [lineSpacing]. */
    fun recalcLayout() {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        lineSpacing = measuredHeight.toFloat()
    }

    /** Posts one refresh for the session's change (several changes before it runs make one refresh). */
    fun handleEvent(callback: ActionCallback) {
        if (redrawPending) {
            if (callback == ActionCallback.THEME_CHANGED || callback == ActionCallback.STYLE_CHANGED) {
                pendingAction = callback
            }
            return
        }
        redrawPending = true
        post(RefreshRunnable(this, callback))
    }

    fun refresh() {
        sync(ActionCallback.REFRESH)
    }

    /** Empties the result lines. */
    fun resetStack() {
        inputPanel?.resetItems()
        invalidate()
    }

    /** Shows the expression being typed again. */
    fun refreshInput() {
        syncEditor()
        invalidate()
    }

    /** Lays out the result lines again. */
    fun refreshInputPanel() {
        inputPanel?.updateItems()
        invalidate()
    }

    /** Shows the whole state of the session again. */
    fun refreshInputState() {
        sync(ActionCallback.REFRESH)
    }

    /** Prepares the display for a layout of the result (the result format changed). */
    fun prepareMode(mode: DisplayMode) {
        sync(ActionCallback.STYLE_CHANGED)
    }

    private fun syncEditor() {
        val session = SessionController.getInstance() ?: return
        val editor = chartView ?: return
        val wrapper = session.getAudio()
        if (wrapper != null) {
            editor.setModel(wrapper)
        }
        editor.syncItems()
        editor.updateItemViews()
    }

    /** Reads the session's expression and value into the expression line and the result lines. */
    fun sync(action: ActionCallback) {
        val session = SessionController.getInstance()
        if (session != null) {
            syncEditor()
            val results = inputPanel
            if (results != null) {
                results.setCallback(session)
                results.setMode(session.getConnectionState())
                results.setFormat(session.getFlavor())
                val value = session.currentValue()
                results.setItems(if (value != null) listOf(value) else null, true)
            }
        }
        if (action == ActionCallback.THEME_CHANGED || action == ActionCallback.STYLE_CHANGED) {
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val theme = AppHost.getTheme(RenderContext.MAIN) ?: return
        theme.drawDisplay(canvas, this)
    }
}
