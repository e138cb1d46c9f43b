package android.core

/** Selection mode of a choice list. */
enum class PickMode {
    SINGLE,
    MULTIPLE
}
