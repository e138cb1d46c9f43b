package android.core

/** Life cycle of a detail item's background computation. */
enum class DetailState {
    CHECKING,
    FAILED,
    INITIAL,
    LOADING,
    PREPARED,
    PREPARING,
    READY
}
