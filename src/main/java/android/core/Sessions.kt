/*
 * Shows and drives two selection-handle popups over one JournalEntry, a primary (left) one and a
 * secondary (right) one, each holding a SelectionHandleView. showPopup creates or repositions a
 * side's popup and makes the entry the current owner, calling replaceWith(entry) on any previous
 * owner. updatePosition only moves popups that already exist, and dismissFor tears everything down
 * for the owner. Drags on a popup reach the entry as onPress, moveTo and onRelease. A drag near
 * the left or right bound posts the Ticker on the main-looper handler after a delay. All of this
 * is shared state in one object.
 */
package android.core

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import cz.syredex.pro.R

internal object Sessions {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Posted while a drag stays near an edge and removed when the drag leaves the edge or ends.
     */
    private val ticker = Ticker()

    /**
     * When true, handles are positioned as a single centred caret, and moveTo receives null
     * instead of the handle side.
     */
    var flipped = false
        private set
    var touchRect: RectF? = null
        private set
    private var leftBound = 0
    private var rightBound = 0
    var journalEntry: JournalEntry? = null
        private set
    /**
     * Last edge a drag was near (see the move handler), set back to 0 on release.
     */
    var direction = 0
    private var primaryPopup: PopupWindow? = null
    private var secondaryPopup: PopupWindow? = null
    private var primaryHandle: SelectionHandleView? = null
    private var secondaryHandle: SelectionHandleView? = null
    private var primaryDragStart: Point? = null
    private var secondaryDragStart: Point? = null
    /**
     * A drag within this many pixels inside either bound counts as near that edge.
     */
    private var edgeThreshold = UiHelper.instance.dpToPx(UiDefaults.getButtonHeight())
    /**
     * Both values are computed on the first showPopup and kept for the object's lifetime.
     */
    private var strokeWidth: Float? = null
    private var halfWidth: Float? = null
    /**
     * Last positions applied by updatePosition. They are set to -1,-1 when a popup is created, so
     * the next update does not compare against an old position.
     */
    private val secondaryOffset = Point()
    private val primaryOffset = Point()

    /**
     * True from the creation of the secondary popup until dismissFor clears it.
     */
    fun isSecondaryShown(): Boolean = secondaryPopup != null

    /** Are selection handles shown (see [journalEntry])? */
    fun hasPending(): Boolean = journalEntry != null

    /** The view whose selection handles are shown, or null. */
    fun pendingSegment(): JournalEntry? = journalEntry

    /** Hides the selection handles of [entry] (see [dismissFor]). */
    fun applySegment(entry: JournalEntry) = dismissFor(entry)

    /** Radius of a handle's knob, in pixels (null before the first popup). */
    fun getHandleRadius(): Float? = halfWidth

    /** Width of a handle's bar, in pixels (null before the first popup). */
    fun getBarWidth(): Float? = strokeWidth

    /** The popup of the handle that points left (the primary one). */
    fun getLeftPopup(): PopupWindow? = primaryPopup

    /** The popup of the handle that points right (the secondary one). */
    fun getRightPopup(): PopupWindow? = secondaryPopup

    /** Keeps system gestures off the handle's popup (see [excludeFromGestures]). */
    fun attachPopup(state: Sessions, popupWindow: PopupWindow) = state.excludeFromGestures(popupWindow)

    /** Is the handle drawn centred (a single caret handle, see [flipped])? */
    val isCenterMode: Boolean
        get() = flipped

    /** The view whose selection the handles show (see [journalEntry]). */
    val anchorView: JournalEntry?
        get() = journalEntry

    /** The area the handles may stand in (see [touchRect]). */
    val anchorRect: RectF?
        get() = touchRect

    fun showPopup(
        context: Context,
        colorKeys: ColorKeys,
        entry: JournalEntry,
        anchor: PointF,
        offset: Float,
        primary: Boolean,
        flip: Boolean,
        bounds: RectF?,
        leftBoundPx: Int,
        rightBoundPx: Int
    ) {
        // When a different entry takes over, the old one is told through replaceWith before the
        // switch, and the existing popups are reused.
        if (journalEntry != null && journalEntry != entry) {
            val previous = journalEntry!!
            previous.replaceWith(entry)
        }
        journalEntry = entry
        flipped = flip
        touchRect = bounds
        leftBound = leftBoundPx
        rightBound = rightBoundPx

        // strokeWidth and halfWidth are assigned together, so the later !! reads of either succeed
        // once this block has run.
        if (strokeWidth == null) {
            val ui = UiHelper.instance
            strokeWidth = ui.dpToPx(UiDefaults.getStrokeWidth())
            halfWidth = ui.dpToPx(UiDefaults.getHeaderHeight()) * 0.5f
        }

        val existingWindow =
            if (primary) primaryPopup else secondaryPopup

        val iconSize = UiHelper.instance.dpToPx(UiDefaults.getIconSize()).toInt()
        // Each side's popup is built once and reused until dismissFor clears it.
        val popupWindow = if (existingWindow == null) {
            val handleView = SelectionHandleView(context, colorKeys, offset, primary).apply {
                setId(R.id.hv)
            }
            if (primary) {
                primaryHandle = handleView
            } else {
                secondaryHandle = handleView
            }

            val container = FrameLayout(context).apply {
                // -2 is WRAP_CONTENT.
                layoutParams = FrameLayout.LayoutParams(-2, -2)
            }
            val menuContents = LinearLayout(context).apply {
                setId(R.id.menu_contents)
                // iconSize padding on the left, right and bottom enlarges the touch area around
                // the handle. Both the positioning and the move handler subtract iconSize to make
                // up for it.
                setPadding(iconSize, 0, iconSize, iconSize)
                // Gravity 1 centres the handle horizontally.
                addView(handleView, FrameLayout.LayoutParams(-2, -2, 1))
            }
            container.addView(menuContents)
            // A non-focusable popup does not take focus from the entry, and turning clipping off
            // lets it extend past the screen edge.
            val popup = PopupWindow(container, -2, -2, false).apply {
                isTouchable = true
                isFocusable = false
                isOutsideTouchable = false
                isClippingEnabled = false
                setBackgroundDrawable(null)
            }
            if (primary) {
                primaryOffset.x = -1
                primaryOffset.y = -1
            } else {
                secondaryOffset.x = -1
                secondaryOffset.y = -1
            }

            container.setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates are stored, so drag distance does not depend on
                        // the popup moving under the finger.
                        val x = event.rawX.toInt()
                        val y = event.rawY.toInt()
                        if (primary) {
                            primaryDragStart = Point(x, y)
                        } else {
                            secondaryDragStart = Point(x, y)
                        }
                        journalEntry!!.onPress(primary)
                        // Starting a drag closes the selection menu if it is showing.
                        if (SelectionMenu.defaults.getService() != null && SelectionMenu.defaults.getService()!!.isShowing) {
                            SelectionMenu.defaults.getService()!!.dismiss()
                        }
                        true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val start = if (primary) primaryDragStart else secondaryDragStart
                        if (start != null) {
                            // The drag delta is corrected by iconSize and halfWidth. A 30px
                            // rightward, 0px vertical drag with iconSize 48 and halfWidth 20 gives
                            // (30-48+20, 0-48-20) = (2, -68).
                            val pointF = PointF(
                                event.rawX - start.x - iconSize + halfWidth!!,
                                event.rawY - start.y - iconSize - halfWidth!!
                            )
                            // The edge test uses the touch's x converted into the entry's
                            // coordinates.
                            val relative = UiHelper.instance.getRelativePosition(container, journalEntry!!, event.x.toInt(), 0)
                            // 1 near the left bound, 2 near the right bound, 0 elsewhere.
                            val direction = when {
                                relative.x < leftBound + edgeThreshold -> 1
                                relative.x.toFloat() > rightBound - edgeThreshold -> 2
                                else -> 0
                            }
                            if (direction != 0) {
                                // The ticker is posted only when the drag moves from no edge to an
                                // edge. Switching between edges only updates direction, so at most
                                // one post is made per approach.
                                if (this.direction == 0) {
                                    this.direction = direction
                                    handler.postDelayed(ticker, UiDefaults.getTimeoutSeconds())
                                } else {
                                    this.direction = direction
                                }
                            } else {
                                // Leaving both edges cancels any pending ticker.
                                this.direction = 0
                                handler.removeCallbacks(ticker)
                            }
                            journalEntry!!.moveTo(if (flipped) null else primary, pointF)
                        }
                        true
                    }

                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        // Release or cancel clears the edge state and pending ticker before
                        // telling the entry.
                        direction = 0
                        handler.removeCallbacks(ticker)
                        journalEntry!!.onRelease(primary)
                        true
                    }

                    else -> false
                }
            }

            if (primary) {
                primaryPopup = popup
            } else {
                secondaryPopup = popup
            }
            excludeFromGestures(popup)
            popup
        } else {
            existingWindow
        }

        val activity = UiHelper.instance.getCurrentActivity()!!
        // Example with anchor.x 200, iconSize 48, strokeWidth 4 and halfWidth 20: flipped gives
        // 132, primary gives 148, and secondary gives 200-48-40+4 = 116.
        val xOffset = when {
            flipped -> anchor.x - iconSize - halfWidth!!
            primary -> anchor.x - iconSize - strokeWidth!!
            else -> anchor.x - iconSize - halfWidth!! * 2 + strokeWidth!!
        }
        val anchoredPoint = UiHelper.instance.getPointInRoot(activity, journalEntry!!, xOffset, anchor.y)
        popupWindow.animationStyle = 0
        // A popup that is not showing is measured with unspecified specs and then shown at the
        // point. A showing popup is only moved, and the -1 arguments keep its size.
        if (!popupWindow.isShowing) {
            popupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0)
            )
            popupWindow.showAtLocation(journalEntry!!, 0, anchoredPoint.x, anchoredPoint.y)
        } else {
            popupWindow.update(anchoredPoint.x, anchoredPoint.y, -1, -1, false)
        }

        // This side's handle exists here, because it is set whenever its popup is created and
        // dismissFor clears both together.
        val handleView = (if (primary) primaryHandle else secondaryHandle)!!
        handleView.offset = offset
        handleView.requestLayout()
    }

    private fun excludeFromGestures(popupWindow: PopupWindow) {
        val contentView = popupWindow.getContentView()
        // System gesture exclusion rects exist only from API 29, so on older versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            val rect = Rect()
            contentView.getHitRect(rect)
            ViewCompat.setSystemGestureExclusionRects(contentView, listOf(rect))
        }
    }

    fun dismissFor(view: View) {
        // Only the current owner can dismiss, and calls for any other view are ignored.
        if (journalEntry != view) {
            return
        }
        val menu = SelectionMenu.defaults
        if (menu.getService() != null) {
            if (menu.getService()!!.isShowing) {
                menu.getService()!!.dismiss()
            }
            // The selection menu's service is cleared as well as dismissed.
            menu.setService(null)
        }

        val entry = journalEntry!!
        // Every field is cleared before entry.replaceWith(null) runs, so that callback sees no
        // current entry. strokeWidth, halfWidth and the cached positions are kept.
        secondaryPopup?.dismiss()
        primaryPopup?.dismiss()
        secondaryPopup = null
        primaryPopup = null
        journalEntry = null
        touchRect = null
        primaryHandle = null
        secondaryHandle = null
        primaryDragStart = null
        secondaryDragStart = null
        entry.replaceWith(null)
    }

    /**
     * Returns early unless this side's popup, its handle and a current entry all exist. Unlike
     * showPopup, it never creates a popup or changes the owner or the left/right bounds.
     */
    fun updatePosition(primary: Boolean, anchor: PointF, offset: Float, flip: Boolean, bounds: RectF?) {
        val popupWindow = (if (primary) primaryPopup else secondaryPopup) ?: return
        val entry = journalEntry ?: return
        val handleView = (if (primary) primaryHandle else secondaryHandle) ?: return
        flipped = flip
        touchRect = bounds
        // The handle is relaid out and the content remeasured only when the offset has changed.
        if (handleView.offset != offset) {
            handleView.offset = offset
            handleView.requestLayout()
            popupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0)
            )
        }

        val activity = UiHelper.instance.getCurrentActivity()!!
        val anchoredPoint = UiHelper.instance.getPointInRoot(activity, entry, anchor.x, anchor.y)
        // Uses the same offsets as showPopup, but they are added after the root conversion and
        // truncated to whole pixels: in flipped mode a halfWidth of 20.5 shifts the popup by -20.
        val xOffset = when {
            flipped -> -halfWidth!!
            !primary -> -halfWidth!! * 2 + strokeWidth!!
            else -> -strokeWidth!!
        }
        val iconSize = UiHelper.instance.dpToPx(UiDefaults.getIconSize()).toInt()
        val x = anchoredPoint.x - iconSize + xOffset.toInt()
        val y = anchoredPoint.y
        val cachedPoint = if (primary) primaryOffset else secondaryOffset
        // The popup is updated and the position cached only when the new point differs from the
        // cached one, which skips redundant update calls during drags.
        if (x != cachedPoint.x || y != cachedPoint.y) {
            Log.i(ExpressionTransformer.decodeString(""), "" + x + "" + y)
            popupWindow.update(x, y, -1, -1, false)
            cachedPoint.x = x
            cachedPoint.y = y
        }

        // The exclusion rect and the handle redraw run on every call, even when the position did
        // not change.
        excludeFromGestures(popupWindow)
        popupWindow.getContentView().findViewById<View>(R.id.hv)?.invalidate()
    }
}
