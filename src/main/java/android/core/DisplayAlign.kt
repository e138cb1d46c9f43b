package android.core

/** Horizontal alignment of an expression view. */
enum class DisplayAlign {
    CENTER
}
