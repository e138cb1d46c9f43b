package android.core

/** End of the touch-hint animation: the hint counts as shown and is removed. */
class HintFinishAction(private val hint: TouchHintDrawable) : () -> Unit {
    override fun invoke() {
        hint.markShown()
    }
}
