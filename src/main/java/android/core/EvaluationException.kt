package android.core

/** Another name of [CalcException], a failed evaluation with its [ErrorCode]. */
typealias EvaluationException = CalcException

/** The error code of the failed evaluation. */
val CalcException.code: ErrorCode
    get() = error

/** The error code of the failed evaluation. */
fun CalcException.getError(): ErrorCode = error
