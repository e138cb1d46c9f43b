package android.core

/** Where a value put into the expression comes from. */
enum class InsertSource {
    CONVERSION
}
