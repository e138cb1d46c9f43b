package android.core

/** The state of the restricted-mode timer, shared by [TimeoutScheduler] and [RefreshThread]. */
object TimerRegistry {
    var deadline: Long? = null
    var worker: RefreshThread? = null
    var startTime: Long? = null

    @JvmField
    val lock = Any()

    @JvmField
    val scheduler = TimeoutScheduler()

    val timer: TimeoutScheduler?
        get() = scheduler
}
