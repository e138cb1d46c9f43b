package android.core

/** Posted redraw of the main screen: rebuilds the layout when [destructive], else just redraws. */
class RedrawTask(private val view: CalculatorView, private val destructive: Boolean) : Runnable {
    override fun run() {
        if (destructive) {
            view.refreshLayout()
        }
        view.invalidate()
    }
}
