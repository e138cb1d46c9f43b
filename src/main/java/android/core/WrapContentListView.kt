/*
 * A ListView that, when scrollable is false, measures to its full content height and hides its
 * vertical scroll bar.
 */
package android.core

import android.content.Context
import android.view.View
import android.widget.ListView

abstract class WrapContentListView(context: Context?) : ListView(context) {

    var scrollable = true
        set(value) {
            field = value
            setVerticalScrollBarEnabled(value)
        }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scrollable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Int.MAX_VALUE shr 2 fits inside MeasureSpec's 30-bit size field, so AT_MOST with
            // this size lets every row be measured at its natural height.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
            // The !! throws if the view has no layout params yet; the measured height is then
            // written into those params.
            val params = getLayoutParams()!!
            params.height = getMeasuredHeight()
        }
    }
}
