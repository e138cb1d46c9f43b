package android.core

/** Life-cycle state of a locale provider. */
enum class ProviderState {
    READY,
    OPEN,
    ERROR,
    CLOSED
}
