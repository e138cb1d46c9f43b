package android.core

/** A feature that the full (licensed) version unlocks; `AppState.validate` checks the licence for it. */
enum class LicenseFeature {
    MEMORY
}
