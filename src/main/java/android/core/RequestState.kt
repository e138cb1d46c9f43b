package android.core

/** State of a detail item's pending computation. */
enum class RequestState {
    NONE,
    RUNNING,
    DONE
}
