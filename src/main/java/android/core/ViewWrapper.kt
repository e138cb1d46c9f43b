/*
 * Wraps list item views in a bar-style container so items are separated, and leaves the last item
 * unwrapped. The other two methods pass their arguments to wrap.
 */
package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

open class ViewWrapper {

    fun wrap(context: Context?, view: View, index: Int, count: Int, emphasized: Boolean): View {
        // With count 3, indexes 0 and 1 are wrapped and index 2 is returned as it is. Nothing is
        // wrapped when AppState.format is Mode2.DEFAULT.
        return if (index != count - 1 && AppState.format != Mode2.DEFAULT) {
            // A null context throws here, but only in the wrapping branch.
            val bar = ProgressBarView(context!!)
            // Emphasized items get a 2dp bar and others 0.3dp; the 2dp bottom padding is cut to
            // whole pixels.
            bar.setBarHeight(AppHost.instance.dpToPx(if (emphasized) 2f else 0.3f))
            bar.setPadding(0, 0, 0, AppHost.instance.dpToPx(2f).toInt())
            bar.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            bar.addView(view)
            bar
        } else {
            view
        }
    }

    /** Another name of [wrap]. */
    fun wrapInScrollLayout(context: Context?, view: View, index: Int, count: Int, emphasized: Boolean): View =
        wrap(context, view, index, count, emphasized)

    /** Wraps a list item of [fragment] like [wrap] does. */
    fun createItemView(fragment: Fragment, view: View, index: Int, count: Int, emphasized: Boolean): View =
        wrap(fragment.activity, view, index, count, emphasized)
}
