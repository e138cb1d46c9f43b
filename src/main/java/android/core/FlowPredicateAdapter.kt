/*
 * Adapts a stored receiver into an Int-to-Boolean function by casting it to FlowController and
 * forwarding each call to FlowController.onNavigate.
 */
package android.core

internal class FlowPredicateAdapter(val receiver: Any) : (Int) -> Boolean {
    fun invokeTarget(i: Int): Boolean {
        return FlowController.onNavigate(receiver as FlowController, i)
    }

    override fun invoke(p1: Int): Boolean {
        return invokeTarget(p1)
    }
}
