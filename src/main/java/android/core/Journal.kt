package android.core

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler

/** The text selection on screen: which [JournalEntry] shows its selection handles ([Sessions] draws them). */
object Journal {
    @JvmStatic
    val instance: Journal
        get() = this

    /** The view whose selection handles are shown, or null. */
    @JvmStatic
    val current: JournalEntry?
        get() = Sessions.journalEntry

    /** The view told of each tick while a handle is dragged near an edge. */
    val listener: JournalEntry?
        get() = Sessions.journalEntry

    /** The handler the edge-scroll ticker runs on. */
    @JvmStatic
    val handler: Handler
        get() = Sessions.handler

    /** Direction of the edge scroll: 0 none, 1 towards the start, 2 towards the end. */
    @JvmStatic
    fun tickCount(): Int = Sessions.direction

    @JvmStatic
    fun getActiveView(): JournalEntry? = current

    fun hasEntry(): Boolean = current != null

    fun getCurrentEntry(): JournalEntry? = current

    /** Whether a selection is being shown. */
    fun isRecording(): Boolean = current != null

    fun removeEntry(entry: JournalEntry) = remove(entry)

    /** Hides the selection handles of [entry], if it owns them. */
    fun remove(entry: JournalEntry) = Sessions.dismissFor(entry)

    /** Shows a selection handle of [entry]; [primary] picks the end handle. */
    fun record(
        context: Context, style: ColorKeys, entry: JournalEntry, anchor: PointF, offset: Float, primary: Boolean,
        flip: Boolean, bounds: RectF?, leftBound: Int, rightBound: Int
    ) = Sessions.showPopup(context, style, entry, anchor, offset, primary, flip, bounds, leftBound, rightBound)

    /** Moves a shown selection handle. */
    fun record(primary: Boolean, anchor: PointF, offset: Float, flip: Boolean, bounds: RectF?) =
        Sessions.updatePosition(primary, anchor, offset, flip, bounds)
}
