package android.core

/** Options of one evaluation run. */
class EvalOptions {
    private var silent = false

    /** Whether errors of the run are kept quiet. */
    fun isSilent(): Boolean {
        return silent
    }

    fun setSilent(silent: Boolean) {
        this.silent = silent
    }
}
