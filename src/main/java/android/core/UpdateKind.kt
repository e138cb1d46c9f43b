package android.core

/** Scope of a display update sent by a session. */
enum class UpdateKind {
    ALL
}
