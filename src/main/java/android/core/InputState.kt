package android.core

/** Whether an input element is shown. */
enum class InputState {
    VISIBLE,
    HIDDEN
}
