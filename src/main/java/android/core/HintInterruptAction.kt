package android.core

/** Interruption of the touch-hint animation: the hint is removed without counting as shown. */
class HintInterruptAction(private val hint: TouchHintDrawable) : () -> Unit {
    override fun invoke() {
        hint.cancel()
    }
}
