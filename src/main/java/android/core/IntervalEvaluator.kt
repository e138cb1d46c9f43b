package android.core

/** Reads matched rule values as fractions for the balance rules. */
object IntervalEvaluator {
    /** Reads the value as it stands. */
    const val BALANCE = 0

    /** The named matched value as a reduced fraction, or `null` when it is no number. */
    @JvmStatic
    fun evaluate(kind: Int, context: MatchFunctionContext, name: String): Interval2? {
        return IntervalResolver.evaluate(context, name)
    }
}
