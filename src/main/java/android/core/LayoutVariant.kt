package android.core

/** Screen layout variant under which the shades theme keeps a separate value. */
enum class LayoutVariant {
    Landscape,
    Tablet
}
