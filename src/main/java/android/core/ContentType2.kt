package android.core

/** Width class of a report field. */
enum class ContentType2 {
    NARROW
}
