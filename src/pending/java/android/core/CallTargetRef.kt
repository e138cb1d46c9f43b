package android.core

class CallTargetRef(val receiver: FlowController) : () -> Unit {

    fun callTarget() {
        return receiver.resetFlow()
    }

    override fun invoke() {
        return callTarget()
    }
}
