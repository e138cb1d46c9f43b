package android.core

/** Screen layout variant under which a theme keeps a separate value. */
enum class LayoutMode {
    COMPACT,
    EXPANDED
}
