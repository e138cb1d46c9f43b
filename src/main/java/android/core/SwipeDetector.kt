/*
 * Detects a downward, mostly vertical swipe between two touch events and, when it finds one, calls
 * applyHistory on the SessionController instance.
 */
package android.core

import android.view.MotionEvent
import kotlin.math.absoluteValue

class SwipeDetector {

    fun isVerticalSwipe(start: MotionEvent?, end: MotionEvent?): Boolean {
        if (start == null || end == null) {
            return false
        }

        val startY = start.y
        val endY = end.y
        val endX = end.x
        val startX = start.x
        val ui = UiHelper
        val verticalDistance = ui.pxToDp(endY - startY).toInt()
        val horizontalDistance = ui.pxToDp(endX - startX).toInt()

        // The swipe needs over 100 dp downward, with sideways drift under 30% of that. For
        // example, 150 dp down allows under 45 dp sideways. Both distances are truncated to whole
        // dp.
        if (verticalDistance > 100 && horizontalDistance.absoluteValue < verticalDistance * 0.3f) {
            val controller = SessionController.getInstance()!!
            controller.applyHistory(true)
            return true
        }
        return false
    }
}
