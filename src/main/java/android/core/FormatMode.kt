package android.core

/** What a number entry holds and how it is shown: a number, a boolean, plain text, a notation. */
enum class FormatMode {
    DEFAULT,
    NUMBER,
    BOOLEAN,
    PLAIN,
    SIMPLE,
    NOTATION,
    l
}
