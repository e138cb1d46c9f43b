package android.core

/** Checkpoints of long computations: a checkpoint throws [InterruptSignal] once the working thread was interrupted. */
object TaskMonitor {
    @JvmField
    val instance: TaskMonitor = this

    private val guard = ThreadInterruptGuard()

    @JvmStatic
    fun checkpoint() = guard.checkInterrupted()

    @JvmStatic
    fun checkCancelled() = guard.checkInterrupted()
}
