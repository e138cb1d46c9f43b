package android.core

/** How the calculator handles a key: a command, a digit, an edit, a function or a special action. */
enum class KeyGroup {
    COMMAND,
    DIGIT,
    EDIT,
    FUNCTION,
    SPECIAL
}
