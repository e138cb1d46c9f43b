package android.core

import android.content.Context
import android.widget.LinearLayout

internal class ResponsiveLinearLayout(context: Context) : LinearLayout(context) {

    init {
        this.orientation = LinearLayout.HORIZONTAL
        this.clipChildren = false
        this.clipToPadding = false
    }

    /**
     * This method checks if the first child is taking too much space. If it exceeds the [SWITCH_RATIO],
     * it switches to a vertical alignment.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount > 0 && orientation == LinearLayout.HORIZONTAL) {
            val child = getChildAt(0)!!
            val maxAvailableWidth = width - paddingLeft - paddingRight

            if (child.measuredWidth >= maxAvailableWidth * SWITCH_RATIO) {
                this.orientation = LinearLayout.VERTICAL
                post { AppHost.instance.requestLayoutTree(this) }
            }
        }
        super.onLayout(changed, l, t, r, b)
    }

    companion object {
        const val SWITCH_RATIO = 0.9F
    }
}
