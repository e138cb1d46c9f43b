/*
 * Throws InterruptSignal.INSTANCE when the current thread was interrupted, clearing that interrupt
 * flag.
 */
package android.core

class ThreadInterruptGuard {

    fun checkInterrupted() {
        if (Thread.interrupted()) {
            throw InterruptSignal.INSTANCE
        }
    }
}
