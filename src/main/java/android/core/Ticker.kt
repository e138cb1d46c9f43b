/*
 * Passes the journal's tick count to its listener and reposts itself on Journal.handler with the
 * TICK_INTERVAL delay; it stops when the count is zero or no listener is set.
 */
package android.core

class Ticker : Runnable {
    override fun run() {
        val tickCount: Int = Journal.tickCount()
        if (tickCount == 0) {
            return
        }
        val journal: Journal = Journal
        if (journal.listener != null) {
            journal.listener!!.onTick(Journal.tickCount())
            Journal.handler.postDelayed(this, AppStrings.TICK_INTERVAL.timeoutSeconds)
        }
    }
}
