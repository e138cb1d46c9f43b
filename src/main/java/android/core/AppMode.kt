package android.core

/** How much of the app is available: everything, or the limited set of the free edition. */
enum class AppMode {
    FULL,
    LIMITED
}
