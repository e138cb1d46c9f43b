package android.core

/** Tick of the quick tour's page-change animation: sets the progress of its [QuickTourView]. */
class TickHandler(private val view: QuickTourView) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        QuickTourView.setProgressView(view, progress)
    }
}
