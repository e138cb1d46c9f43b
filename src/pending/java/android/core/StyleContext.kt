package android.core

/** Text style set of an info dialog. */
enum class StyleContext {
    DEFAULT
}
