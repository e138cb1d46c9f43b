package android.core

/** Records the user's actions and screens: each goes to the [Logger] and into a short trail of recent events. */
object Analytics {
    private const val MAX_EVENTS = 50

    @JvmField
    val instance: Analytics = this

    @JvmField
    val logger: Logger = Logger

    private val events = ArrayDeque<String>()

    @JvmStatic
    fun log(text: String?) {
        val event = text ?: ""
        synchronized(events) {
            if (events.size >= MAX_EVENTS) {
                events.removeFirst()
            }
            events.addLast(event)
        }
        Logger.log(event)
    }

    @JvmStatic
    fun logEvent(text: String?) = log(text)

    @JvmStatic
    fun record(text: String?) = log(text)

    @JvmStatic
    fun screen(name: String?) = log(name)

    @JvmStatic
    fun logScreen(name: String?) = log(name)

    @JvmStatic
    fun trackScreen(name: String?) = log(name)

    /** Forgets the recorded events. */
    @JvmStatic
    fun reset() {
        synchronized(events) {
            events.clear()
        }
    }

    /** The recent events, oldest first, one a line. */
    @JvmStatic
    fun recentEvents(): String {
        synchronized(events) {
            return events.joinToString("\n")
        }
    }
}
