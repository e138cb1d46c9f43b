/*
 * A worker thread that waits initialDelay ms, then calls onTick with a running count ticksPerCycle
 * times, sleeping interval ms after each tick, and finally calls onFinish. With repeat, it waits
 * again and resets the count instead of finishing. An interrupt during any sleep or tick ends the
 * run through onInterrupt instead of onFinish.
 */
package android.core

class TickerThread(
    private val initialDelay: Int,
    private val ticksPerCycle: Int,
    private val interval: Int,
    private val onTick: ((Int) -> Unit)?,
    private val onFinish: (() -> Unit)?,
    private val onInterrupt: (() -> Unit)?,
    private val repeat: Boolean = false
) : Thread(), Runnable {

    private var tickCount: Int = 0

    /**
     * Reports the current tick, advances the tick counter and sleeps for the configured interval.
     */
    @Throws(InterruptedException::class)
    fun tick() {
        // The count passed starts at 0 and rises by one per tick.
        onTick?.invoke(tickCount)
        tickCount++
        Thread.sleep(interval.toLong())
    }

    override fun run() {
        try {
            Thread.sleep(initialDelay.toLong())
            tickCount = 0
            cycle@ while (true) {
                // If ticksPerCycle is 0 or less, the range is empty and onFinish runs at once,
                // even with repeat.
                for (i in 1..ticksPerCycle) {
                    tick()
                    // Catches an interrupt that arrives after the tick's sleep has already
                    // returned.
                    if (isInterrupted) throw InterruptedException()
                    // In repeat mode, the last tick of a cycle leads back to the delay, so this
                    // loop never ends normally.
                    if (i == ticksPerCycle && repeat) {
                        Thread.sleep(initialDelay.toLong())
                        tickCount = 0
                        continue@cycle
                    }
                }
                onFinish?.invoke()
                return
            }
        } catch (e: InterruptedException) {
            onInterrupt?.invoke()
        }
    }

    companion object {
        /**
         * XORs each character with one of two keys, alternating by its distance from the string's
         * end.
         */
        fun decodeString(encoded: Any): String { val s = encoded as String; return String(CharArray(s.length) { i -> if ((s.length - 1 - i) % 2 == 0) (s[i].code xor 0x25).toChar() else (s[i].code xor 0x61).toChar() }) }
    }
}
