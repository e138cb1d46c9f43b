/*
 * Runs a background loop that invalidates the calculator keypad and then sleeps until the next
 * minute boundary of the shared timer. It stops once stopped is set or the timer's start time has
 * passed. Every check on TimerRegistry.timer happens under its lock. On exit the thread clears
 * itself as the timer's worker and, unless it was stopped, calls LicenseManager.clearLicense().
 */
package android.core

class RefreshThread() : Thread() {

    private var stopped = false

    fun setStopped(stopped: Boolean) {
        this.stopped = stopped
    }

    override fun run() {
        while (true) {
            val activity = AppHost.instance.getCalculatorActivity()
            val keypad = activity?.getCalculatorView()?.keypad
            keypad?.invalidate()

            val timer = TimerRegistry.timer
            var sleep: Long?;
            synchronized(timer!!.lock) {
                if (!stopped) {
                    if (timer!!.startTime!! >= System.currentTimeMillis()) {
                        // sleep until 100 ms past the next whole minute counted from getDeadline()
                        val elapsed = System.currentTimeMillis() - timer!!.deadline!!
                        // For example, with deadline 0 and now at 125000 ms, elapsed / 60000 is 2,
                        // so the target is 180100 and the sleep lasts 55100 ms.
                        sleep = timer!!.deadline!! + (elapsed / 60 / 1000 + 1) * 60 * 1000 + 100 - System.currentTimeMillis()
                    } else {
                        sleep = null;
                    }
                } else {
                    sleep = null;
                }
                if (sleep == null) {
                    // Clears worker only while it still points at this thread, so a worker that
                    // has since replaced it is left in place.
                    if (timer!!.worker == this) {
                        timer!!.worker = null
                    }
                    if (!stopped) {
                        LicenseManager.clearLicense()
                    }
                    return
                }
            }
            // The sleep happens outside the synchronized block, so the lock is not held while
            // waiting.
            Thread.sleep(sleep!!)
        }
    }
}
