package android.core

/** Kind of change reported by the variable editor. */
enum class UpdateEvent {
    DEFAULT
}
