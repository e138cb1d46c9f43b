package android.core

class RefreshThread() : Thread() {

    private var stopped = false

    fun setStopped(stopped: Boolean) {
        this.stopped = stopped
    }

    override fun run() {
        while (true) {
            val activity = AppHost.instance.getCalculatorActivity()
            val keypad = activity?.getCalculatorView()?.getKeypad()
            keypad?.invalidate()

            val timer = TimerRegistry.timer
            var sleep: Long?;
            synchronized(timer!!.getLock()) {
                if (!stopped) {
                    if (timer!!.getStartTime()!! >= System.currentTimeMillis()) {
                        // sleep until 100 ms past the next whole minute counted from getDeadline()
                        val elapsed = System.currentTimeMillis() - timer!!.getDeadline()!!
                        sleep = timer!!.getDeadline()!! + (elapsed / 60 / 1000 + 1) * 60 * 1000 + 100 - System.currentTimeMillis()
                    } else {
                        sleep = null;
                    }
                } else {
                    sleep = null;
                }
                if (sleep == null) {
                    if (timer!!.getWorker() == this) {
                        timer!!.setWorker(null)
                    }
                    if (!stopped) {
                        LicenseManager.clearLicense()
                    }
                    return
                }
            }
            Thread.sleep(sleep!!)
        }
    }
}
