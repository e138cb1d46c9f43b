/*
 * Scroll listener with empty bodies for both callbacks, so attaching it changes nothing about the
 * list.
 */
package android.core

import android.widget.AbsListView

class ListScrollListener : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
    }
}
