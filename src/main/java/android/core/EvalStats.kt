package android.core

/** Statistics of one evaluation (when it started); [current] is the running one. */
class EvalStats {
    var startTime: Long = 0L

    /** Starts a new evaluation. */
    fun reset() {
        startTime = System.currentTimeMillis()
    }

    companion object {
        @JvmField
        val current = EvalStats()
    }
}
