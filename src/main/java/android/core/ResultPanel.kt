package android.core

/** What the recognition screen shows: the recognised text, an error, or that no result is available. */
enum class ResultPanel {
    Recognized,
    Error,
    Unavailable
}
