package android.core

import android.content.Context
import android.graphics.PointF
import android.view.View

/** A view that can show a text selection with drag handles and the selection menu (see [Journal]). */
abstract class JournalEntry(context: Context) : View(context) {

    /** Scrolls one step: [direction] 1 towards the start, 2 towards the end. */
    abstract fun scrollByDirection(direction: Int)

    /** A handle was pressed; [active] is true for the end handle. */
    abstract fun onStateChanged(active: Boolean)

    /** A handle was dragged by [delta]; [atEnd] null moves both. */
    abstract fun handleDrag(atEnd: Boolean?, delta: PointF)

    /** A handle was released. */
    abstract fun onSwipeEnd(dragAtEnd: Boolean)

    /** The selection moved from or to another view. */
    abstract fun onModelChanged(item: JournalEntry)

    /** The selection-menu commands that apply now. */
    abstract fun getAvailableActions(): List<SortOrder>

    /** Runs a selection-menu command. */
    abstract fun onActionTriggered(action: SortOrder)

    fun onTick(direction: Int) = scrollByDirection(direction)

    fun onPress(primary: Boolean) = onStateChanged(primary)

    fun onRelease(primary: Boolean) = onSwipeEnd(primary)

    fun moveTo(primary: Boolean?, delta: PointF) = handleDrag(primary, delta)

    /** The selection passes to [entry] (null when it is dropped). */
    fun replaceWith(entry: JournalEntry?) = onModelChanged(entry ?: this)

    fun getSelections(): List<SortOrder> = getAvailableActions()

    fun select(action: SortOrder) = onActionTriggered(action)
}
