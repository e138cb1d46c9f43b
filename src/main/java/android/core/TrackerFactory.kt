package android.core

/**
 * Creates a new HistoryFragment with no arguments on every call.
 */
class TrackerFactory {
    public fun createHistoryFragment(): HistoryFragment {
        val fragment: HistoryFragment = HistoryFragment()
        return fragment
    }
}
