package android.core

/** Groups of the table editor's item menu. */
enum class ItemCategory {
    FILTERS,
    TABLES
}
