package android.core

/** State of an edition descriptor. */
enum class AppStateKind {
    ACTIVE,
    INACTIVE
}
