package android.core

/** End of the quick tour's page-change animation: resets the animation state of its [QuickTourView]. */
class FinishHandler(private val view: QuickTourView) : () -> Unit {
    override fun invoke() {
        QuickTourView.resetView(view)
    }
}
