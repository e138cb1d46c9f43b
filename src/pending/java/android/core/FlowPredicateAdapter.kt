package android.core

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlowPredicateAdapter(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    FlowController::class.java,
    Cursor.unscramble(""),
    NameStrings.xorDecode(""),
    0
), (Int) -> Boolean {
    fun invokeTarget(i: Int): Boolean {
        return FlowController.onNavigate(receiver as FlowController, i)
    }

    override fun invoke(p1: Int): Boolean {
        return invokeTarget(p1)
    }
}
