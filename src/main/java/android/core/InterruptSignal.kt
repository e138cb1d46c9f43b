package android.core

/** Thrown when a computation stops because its thread was interrupted. */
class InterruptSignal : RuntimeException() {
    companion object {
        @JvmField
        val INSTANCE = InterruptSignal()
    }
}
