package android.core

/** Context a controller evaluates its input in; controllers without one answer `null`. */
interface EvalContext
