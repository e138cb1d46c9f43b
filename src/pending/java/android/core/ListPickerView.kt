package android.core

import android.content.Context
import android.graphics.Canvas
import android.widget.ScrollView

class ListPickerView(context: Context, queue: ActionQueue?) : WrapContentListView(context) {
    var renderContext: RenderContext = RenderContext.DEFAULT
        private set
    var scale: Float = 1.0f
    init {
        val items = queue!!.items
        val list = ArrayList(items)
        setAdapter(HistoryListAdapter(this, context, list))
        configureView()
    }
    fun findParentScrollView(): ScrollView? {
        var parent = parent
        while (parent != null) {
            if (parent is ScrollView) return parent
            parent = parent.parent
        }
        return null
    }
    fun configureView() {
        setDivider(null)
        setDividerHeight(0)
        isFocusable = false
        isFocusableInTouchMode = false
        scale = 1.0f
        renderContext = RenderContext.DEFAULT
    }
    override fun onDraw(canvas: Canvas) { super.onDraw(canvas) }
    fun setItems(list: List<Any?>) {
        findParentScrollView()!!.isVerticalScrollBarEnabled = false
        (adapter as HistoryListAdapter).replaceItems(list)
    }
    companion object
}
