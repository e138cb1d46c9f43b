package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout

// Vertical LinearLayout with two placement modes. In SPLIT mode with exactly two
// children that fit, the first child is pinned to the top and the second to the
// bottom; if they do not fit, the standard stacking is used. In BOTTOM mode all
// children are stacked upward from the bottom edge. When settings are not
// editable, the measured height is raised to the container's inner height,
// capped by the parent's height.

class AdaptiveLayout(context: Context?) : LinearLayout(context) {
    @JvmField
    var mode: StackMode = StackMode.SPLIT

    init {
        orientation = VERTICAL
    }

    fun updateMode(mode: StackMode) {
        this.mode = mode
    }

    // Custom layout logic for alignment modes
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (mode == StackMode.SPLIT && childCount == 2) {
            val top1 = getChildAt(0)
            val top2 = getChildAt(1)
            val paddingTop = paddingTop
            val paddingLeft = paddingLeft
            val paddingInsetY = paddingBottom
            val totalHeight = top1.measuredHeight + top2.measuredHeight

            // If there's enough space, place children at top and bottom
            if ((measuredHeight - paddingTop - paddingInsetY) > totalHeight) {
                top1.layout(
                    paddingLeft, paddingTop,
                    paddingLeft + top1.measuredWidth,
                    paddingTop + top1.measuredHeight
                )
                top2.layout(
                    paddingLeft, measuredHeight - paddingInsetY - top2.measuredHeight,
                    paddingLeft + top2.measuredWidth,
                    measuredHeight - paddingInsetY
                )
                return
            }
            // Fall back to default vertical layout
            super.onLayout(changed, left, top, right, bottom)
        } else if (mode == StackMode.BOTTOM) {
            val paddingLeft = paddingLeft
            val paddingInsetY = paddingBottom
            var offsetY = measuredHeight - paddingInsetY // Start from bottom
            // Place from bottom to top
            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i)
                val newTop = offsetY - child.measuredHeight
                child.layout(
                    paddingLeft, newTop,
                    paddingLeft + child.measuredWidth, offsetY
                )
                offsetY = newTop
            }
        } else {
            super.onLayout(changed, left, top, right, bottom)
        }
    }

    // Custom measuring/layout height logic
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!AppSettings.current.isEditable()) {
            val measuredWidth = measuredWidth
            val measuredHeight = measuredHeight
            // Find the container and grow to its inner height
            val parent = AppHost.instance.findParentContainer(this)
            if (parent != null) {
                var parentHeight = parent.measuredHeight
                val parentInsetsY = parent.paddingTop + parent.paddingBottom
                parentHeight -= parentInsetsY
                parentHeight = kotlin.math.min(
                    parentHeight,
                    this.parent.run { this as View }.measuredHeight
                )
                if (parentHeight > measuredHeight) {
                    setMeasuredDimension(measuredWidth, parentHeight)
                }
            }
        }
    }
}
