package android.core

/** Thrown when the result of a detail item cannot be loaded. */
class LoadException : Exception {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
