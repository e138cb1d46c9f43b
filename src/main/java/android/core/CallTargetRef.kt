/*
 * Function object that calls FlowController.resetFlow on its stored receiver when invoked.
 */
package android.core

class CallTargetRef(val receiver: FlowController) : () -> Unit {

    fun callTarget() {
        return FlowController.resetFlow(receiver)
    }

    override fun invoke() {
        return callTarget()
    }
}
