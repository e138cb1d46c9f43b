package android.core

/** Cancellation point of long computations. */
object Computation {
    /** Throws [InterruptedException] when the computing thread was interrupted. */
    @JvmStatic
    fun checkCancelled() {
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }
    }
}
