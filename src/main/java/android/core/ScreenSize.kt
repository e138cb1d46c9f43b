package android.core

/** Screen size class of a list owner. */
enum class ScreenSize {
    NORMAL,
    LARGE,
    XLARGE
}
