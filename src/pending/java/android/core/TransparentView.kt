package android.core

/** Navigation taps of the quick-tour overlay (0 back, 1 forward, 2 close), handed to its [FlowController]. */
class TransparentView(private val flow: FlowController) : (Int) -> Boolean {
    override fun invoke(button: Int): Boolean = FlowController.onNavigate(flow, button)
}
