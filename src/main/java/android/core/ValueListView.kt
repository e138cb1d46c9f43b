/*
 * A vertical column of TextIconView rows, with each setting pushed down to every row. setItemCount
 * keeps the items list and the child views in the same order. The new rows it creates already
 * carry the current callback, theme, scale, style, icon and selection settings. Most setters store
 * a value and forward it only when it changes. setLabel and setItems fill rows with text or tree
 * nodes and resize the column. The first and last row metric getters return 0 on an empty column,
 * with one exception.
 */
package android.core

import android.content.Context
import android.widget.LinearLayout

class ValueListView(context: Context?, private val kind: RenderContext) : LinearLayout(context) {
    private var scale: Float = 1.0f
    private var callback: ModeSelection? = null
    private var format: Filter? = null
    private var active: Boolean = false
    private var theme: ElementAlign = ElementAlign.DEFAULT
    private var selectedIndex: Int = 0
    private var locked: Boolean = false
    private var wrapText: Boolean = false
    private var showIcons: Boolean = false
    private var enabled: Boolean = true
    private var selectable: Boolean = false
    private var selected: Boolean = false
    private var label: String? = null
    private var compact: Boolean = false
    /**
     * Parallel to the child views: entry n here is child n, which setItemCount relies on when
     * removing.
     */
    private var items: MutableList<TextIconView> = ArrayList()
    private var mode: BufferSign = BufferSign.DEFAULT

    /**
     * Runs after the field initializers above, so items already exists when initDefaults builds
     * the first row.
     */
    init {
        orientation = VERTICAL
        initDefaults()
    }

    fun getFirstItemSize(): Float {
        if (items.size == 0) {
            return 0f
        }
        return items[0].getTopPadding()
    }

    fun resetItems() {
        for (item in items) {
            item.initDefaults()
        }
    }

    /**
     * Trims the column to a single row before setting its mode, removing all other rows.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        setItemCount(1)
        items[0].setMode(index)
    }

    fun setItemsEnabled(value: Boolean) {
        if (value != enabled) {
            enabled = value
            for (item in items) {
                item.setEnabled(value)
            }
        }
    }

    fun openEditorIfNeeded(skip: Boolean) {
        // Only MAIN views act, and only when the session's connection state is DEFAULT and skip is
        // false. The insert then targets this view's parent container.
        if (kind == RenderContext.MAIN) {
            val model = SessionController.getInstance()!!
            if (model.getConnectionState() == BufferSign.DEFAULT && !skip) {
                val host = AppHost.instance
                val activity = host.calculatorActivity!!
                val action = ValueInsertAction(activity.getEditor())
                action.insert(host.findParentContainer(this)!!, false, true)
            }
        }
    }

    fun getLastItemSize(): Float {
        val size = items.size
        if (size == 0) {
            return Float.NaN
        }
        // Unlike the other getters, an empty column returns NaN here.
        return items[size - 1].offsetX
    }

    fun setShowIcons(value: Boolean) {
        if (showIcons != value) {
            showIcons = value
            for (item in items) {
                item.setIconShown(value)
            }
        }
    }

    /**
     * showIcons, selectable and callback are not reset, so new rows keep their current values.
     */
    fun initDefaults() {
        scale = 1.0f
        enabled = true
        theme = ElementAlign.DEFAULT
        items = ArrayList()
        locked = false
        mode = BufferSign.DEFAULT
        wrapText = false
        // Called from init while there are no children yet, this creates the starting row.
        setItemCount(1)
    }

    fun getFirstItemWidth(): Float {
        if (items.size == 0) {
            return 0f
        }
        return items[0].paddedAscent
    }

    fun getItems(): MutableList<TextIconView> = items

    fun refreshItems() {
        for (item in items) {
            item.refresh()
        }
    }

    fun setScale(value: Float) {
        if (getScale() != value) {
            scale = value
            for (item in items) {
                item.setDensity(value)
            }
        }
    }

    fun setItemCount(count: Int) {
        val size = items.size
        var last = 0
        // Count must not be negative. Shrinking removes at index count on each pass; for example,
        // going from size 5 to 2 removes index 2 three times from both the list and the views.
        if (count < size) {
            var index = count
            while (index < size) {
                items.removeAt(count)
                index++
                removeViewAt(count)
            }
            return
        }
        if (count <= size) {
            return
        }
        var position = size
        while (position < count) {
            val textIconView = TextIconView(getContext(), kind)
            textIconView.setCallback(callback)
            textIconView.setIndex(position)
            // Only the final new row is marked last. Growing from 1 to 3 creates rows 1 and 2,
            // flags row 2, and then clears the flag on row 0.
            if (position == count - 1) {
                last = 1
            }
            textIconView.setLastItem(last != 0)
            textIconView.setEnabled(enabled)
            textIconView.setTheme(theme)
            textIconView.setDensity(scale)
            textIconView.setStyle(mode)
            textIconView.setIconShown(showIcons)
            // hapticFeedback mirrors the selectable flag, just as setSelectable does.
            textIconView.hapticFeedback(selectable)
            items.add(textIconView)
            val layoutParams = LayoutParams(-1, -2, 0f)
            textIconView.setLayoutParams(layoutParams)
            position++
            addView(textIconView, layoutParams)
        }
        if (size > 0) {
            items[size - 1].setLastItem(false)
        }
    }

    fun setMode(nBase: BufferSign) {
        if (mode != nBase) {
            mode = nBase
            for (item in items) {
                item.setStyle(nBase)
            }
            // After restyling, the rows update their snap positions, then a layout pass and a
            // redraw are requested.
            notifyLayoutChanged()
            requestLayout()
            postInvalidate()
        }
    }

    fun setTheme(value: ElementAlign) {
        if (value != theme) {
            theme = value
            for (item in items) {
                item.setTheme(value)
            }
        }
    }

    fun setFormat(value: Filter) {
        // format starts null, so the first call always forwards the font override.
        if (value != format) {
            format = value
            for (item in items) {
                item.setFontOverride(value)
            }
        }
    }

    fun setCallback(value: ModeSelection?) {
        callback = value
        for (item in items) {
            item.setCallback(value)
        }
    }

    fun setLabel(str: String?, isActive: Boolean) {
        // Returns early only when both the active flag and the label, compared null-safely, are
        // unchanged.
        if (active == isActive) {
            val current = label
            if (current == null && str == null || current != null && current == str) {
                return
            }
        }
        // A null label keeps the current row count, but at least one row must exist or items[0]
        // throws.
        if (str != null) {
            setItemCount(1)
        }
        label = str
        active = isActive
        items[0].setText(str, isActive)
    }

    fun setItems(items: List<TreeNode>?, isActive: Boolean) {
        active = isActive
        // A null list gives one row with null data; an empty list removes every row.
        val count = items?.size ?: 1
        setItemCount(count)
        var index = 0
        for (item in this.items) {
            // Rows and nodes are matched by index, since the list's size set the row count just
            // above.
            val node = items?.get(index)
            index++
            item.setData(node, isActive)
        }
    }

    fun setActive(isActive: Boolean) {
        if (this.active != isActive) {
            this.active = isActive
            for (item in this.items) {
                item.setChanged(isActive)
            }
        }
    }

    fun getScale(): Float = scale

    fun notifyLayoutChanged() {
        for (item in items) {
            item.updateSnapPosition()
        }
    }

    fun getFirstItemMargin(): Float {
        if (items.size == 0) {
            return 0f
        }
        return items[0].getLineHeight()
    }

    fun updateItems() {
        for (item in items) {
            item.updateItems()
        }
    }

    fun setCompact(value: Boolean) {
        if (compact != value) {
            compact = value
            for (item in items) {
                item.requestParentNoIntercept(value)
            }
        }
    }

    fun setSelectable(value: Boolean) {
        if (selectable != value) {
            selectable = value
            for (item in items) {
                item.hapticFeedback(value)
            }
        }
    }

    fun getFirstItemBaseline(): Float {
        if (items.size == 0) {
            return 0f
        }
        return items[0].textHeight
    }

    fun recycleItems() {
        for (item in items) {
            item.updateLayout()
        }
    }

    fun getLastItemBaseline(): Float {
        val size = items.size
        if (size == 0) {
            return 0f
        }
        return items[size - 1].textY
    }

    fun layoutItems() {
        for (item in items) {
            item.layoutItems()
        }
    }

    fun setItemsSelected(value: Boolean) {
        if (selected != value) {
            selected = value
            for (item in items) {
                item.setSelected(value)
            }
        }
    }

    override fun forceLayout() {
        for (item in items) {
            item.forceLayout()
        }
        // Marks every row for a fresh layout before marking this view itself.
        super.forceLayout()
    }
}
