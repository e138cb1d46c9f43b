/*
 * Keeps a single refresh timer whose deadline, worker thread and start time all live in the shared
 * `TimerRegistry`. Every instance therefore reads and writes the same state. `startWorker` stops
 * any running worker and starts a fresh one under the registry lock. `storeSample` saves a license
 * and then restarts the timer, and `restartIfExpired` clears an expired license or restarts the
 * worker from saved preferences.
 */
package android.core

class TimeoutScheduler {
    var deadline: Long?
        get() = TimerRegistry.deadline
        set(value) { TimerRegistry.deadline = value }
    var worker: RefreshThread?
        get() = TimerRegistry.worker
        set(value) { TimerRegistry.worker = value }
    var startTime: Long?
        get() = TimerRegistry.startTime
        set(value) { TimerRegistry.startTime = value }
    val lock: Any
        get() = TimerRegistry.lock
    /**
     * The current time becomes the deadline passed on; `i` is forwarded but not used by
     * `startWorker`.
     */
    fun startTimer(i: Int) {
        val now = System.currentTimeMillis()
        startWorker(now, i)
    }
    fun startWorker(deadlineMillis: Long, i: Int) {
        synchronized(lock) {
            val scheduler = TimerRegistry.scheduler
            // The old worker is flagged to stop before being replaced, so only the newest thread
            // is left unflagged.
            if (scheduler.worker != null) {
                val current = scheduler.worker
                current!!.setStopped(true)
            }
            scheduler.deadline = deadlineMillis
            scheduler.startTime = LicenseManager.getExpiryTimeMillis()
            scheduler.worker = RefreshThread()
            scheduler.worker!!.start()
        }
    }
    fun storeSample(descriptor: Descriptor, i: Int) {
        // Holding the lock here and again inside `startWorker` is allowed, because JVM monitors
        // are re-entrant.
        synchronized(lock) {
            LicenseManager.saveLicense(descriptor, i)
            TimerRegistry.scheduler.startTimer(i)
        }
    }
    fun restartIfExpired() {
        val license = LicenseManager
        val expiry: Long? = license.getExpiryTimeMillis()
        // Without a stored expiry nothing happens. An expiry at or before now clears the license
        // and starts no worker.
        if (expiry == null) return
        if (expiry <= System.currentTimeMillis()) { license.clearLicense(); return }
        val prefs = AppSettings.calcModePrefs
        // Both preference values must be present; the saved offset becomes the worker's deadline.
        val labelOffset = prefs.labelOffset!!
        val labelIndex = prefs.labelIndex!!
        startWorker(labelOffset, labelIndex)
    }
}
