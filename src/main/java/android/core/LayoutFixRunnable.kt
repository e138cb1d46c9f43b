package android.core

/** Posted after the result list changed: lays the list out again so its rows match the items. */
class LayoutFixRunnable(private val list: ResultListView) : Runnable {
    override fun run() {
        list.invalidateViews()
        list.requestLayout()
    }
}
