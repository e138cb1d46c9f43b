package android.core

/** Role of an editor view in the settings screen. */
enum class ViewRole {
    PREVIEW
}
