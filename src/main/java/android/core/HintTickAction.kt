package android.core

/** Tick of the touch-hint animation: shows the next frame of the hint. */
class HintTickAction(private val hint: TouchHintDrawable) : (Int) -> Unit {
    override fun invoke(frame: Int) {
        hint.setFrame(frame)
    }
}
