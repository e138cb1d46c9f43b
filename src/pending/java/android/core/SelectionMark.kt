package android.core

/** The start or the end mark of a selection in a formula. */
enum class SelectionMark {
    START,
    END
}
