/*
 * Shows a tape of history rows as a list sized to its content, built from an `ActionQueue`'s items
 * and fed through a `HistoryListAdapter`. `configureView` strips dividers and focus and resets the
 * shared zoom and render context that rows read through `getZoom` and `selectionMode`. The
 * companion's `createIndex` builds the numbered label placed in front of a row.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.ScrollView

class ListPickerView(context: Context, queue: ActionQueue?) : WrapContentListView(context) {
    var renderContext: RenderContext = RenderContext.DEFAULT
        private set
    var scale: Float = 1.0f

    /** The render context of the rows (the same as [renderContext]). */
    val selectionMode: RenderContext
        get() = renderContext

    /** The line spacing of the rows (the same as [scale]). */
    fun getZoom(): Float = scale
    /**
     * A non-null queue is required. Its items are copied into a new `ArrayList`, so the adapter
     * gets its own list and not the queue's.
     */
    init {
        val items = queue!!.getItems()
        val list = ArrayList(items)
        setAdapter(HistoryListAdapter(this, context, list))
        configureView()
    }
    /**
     * Walks up the view hierarchy and returns the nearest `ScrollView` ancestor, or null when none
     * is found.
     */
    fun findParentScrollView(): ScrollView? {
        var parent = parent
        while (parent != null) {
            if (parent is ScrollView) return parent
            parent = parent.parent
        }
        return null
    }
    /**
     * Resets `scale` to 1 and the render context to the default, so the rows start unzoomed.
     */
    fun configureView() {
        setDivider(null)
        setDividerHeight(0)
        isFocusable = false
        isFocusableInTouchMode = false
        scale = 1.0f
        renderContext = RenderContext.DEFAULT
    }
    override fun onDraw(canvas: Canvas) { super.onDraw(canvas) }
    /**
     * Requires the view to sit inside a `ScrollView`; that scroll view's bar is hidden before the
     * adapter's rows are replaced.
     */
    fun setItems(list: MutableList<SettingsHolder>) {
        findParentScrollView()!!.isVerticalScrollBarEnabled = false
        (adapter as HistoryListAdapter).replaceItems(list)
    }
    companion object {
        /** The number shown in front of tape row [number], in the colours of [mode], scaled by [zoom]. */
        fun createIndex(number: Int, mode: RenderContext, zoom: Float): View {
            val host = AppHost.instance
            val label = TextView(host.getCalculatorActivity())
            label.text = number.toString()
            // Text size is scaled in pixels, for example a 40px default at zoom 1.5 becomes 60px.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.textSize * zoom)
            val color = host.getTheme(mode)?.getIntegerValue("")
            // The colour is set only when the theme lookup yields a value; otherwise the default
            // text colour stays.
            if (color != null) label.setTextColor(color)
            // The horizontal padding of 5dp is converted to pixels so the spacing looks the same
            // across screen densities.
            val padding = host.dpToPx(5f).toInt()
            label.setPadding(padding, 0, padding, 0)
            return label
        }
    }
}
