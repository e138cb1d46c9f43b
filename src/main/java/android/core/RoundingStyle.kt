package android.core

/** Rounding rule of a table cell evaluation. */
enum class RoundingStyle {
    CELL_DEFAULT
}
