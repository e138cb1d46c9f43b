package android.core

/** Notation a value is checked in. */
enum class Notation {
    STANDARD
}
