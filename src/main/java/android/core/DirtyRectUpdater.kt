/*
 * Runnable that refreshes the view area returned by updateSnapPosition. On each run it asks
 * resetSwipeItems whether to continue and updates scheduled. Under SessionController.lock it
 * invalidates both the old and new rects, and it reposts view.blinkTask after 700 ms while
 * pendingScroll is set.
 */
package android.core

import android.graphics.RectF
import android.view.View

class DirtyRectUpdater(
    private val view: EditorView,
) : Runnable {
    var scheduled = false
    private var dirtyRect: RectF? = null

    fun refreshDirtyRect() {
        // The previous rect is invalidated first so its old content gets repainted away.
        dirtyRect?.let { invalidateRect(it) }
        val previous = dirtyRect
        dirtyRect = view.updateSnapPosition()
        if (dirtyRect != null && dirtyRect != previous)
            invalidateRect(dirtyRect!!)
    }

    fun invalidateRect(bounds: RectF) {
        val rect = RectF(bounds)
        val paddingStart = view.startPadding
        val paddingTop = view.topPadding
        rect.left += paddingStart
        rect.top += paddingTop
        // Right and bottom grow by 1 so truncation to Int does not drop the edge pixel.
        rect.right += paddingStart + 1f
        rect.bottom += paddingTop + 1f
        rect.left += view.cachedPadding
        rect.right += view.cachedPadding
        view.invalidate(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        // The method stops here when the rect lies horizontally within the view.
        if (!(rect.left < 0 || rect.right >= view.width))
            return
        // The rect spills outside the view: invalidate it in up to three ancestors' coordinates
        var current: View = view
        // Each pass adds the current view's left and top, converting to parent coordinates; it
        // stops at a null parent.
        for (level in 0 until 3) {
            rect.left += current.left
            rect.top += current.top
            rect.right += current.left
            rect.bottom += current.top
            if (current.parent == null) {
                return
            }
            current = current.parent as View
            current.invalidate(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        }
    }

    override fun run() {
        val showCursor = view.resetSwipeItems()
        // scheduled becomes true whenever showCursor is false; otherwise it flips, e.g. false
        // becomes true.
        scheduled = !showCursor || !scheduled
        if (view.parent == null || !showCursor)
            return
        synchronized(SessionController.lock) {
            refreshDirtyRect()
            if (view.pendingScroll)
                view.postDelayed(view.blinkTask, 700L)
        }
    }
}
